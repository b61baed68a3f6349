/*
 * Builds a main screen as a RelativeLayout that inflates a list layout, asks a connection service
 * for a background image and for the module list, and shows each module as a tappable row. Every
 * server reply reaches the single mHandler. It tells replies apart by the class name reported for
 * the message, parses the reply string as UTF-8 XML, and then fills the shared moduleList, sets
 * the background, or starts an activity. A tap switches on the row's numeric moid. Some values
 * start an activity directly, while others queue a further event whose reply the handler turns
 * into a web page, external view, call, map or share intent. webIndex carries the tapped row's
 * position from the click to the link replies, which use it for the page title.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.AlbumActivity;
import com.bellero.maker.cn.demo2.Article3TypeListActivity;
import com.bellero.maker.cn.demo2.ArticleActivity;
import com.bellero.maker.cn.demo2.ArticleListActivity;
import com.bellero.maker.cn.demo2.BookingMainActivity;
import com.bellero.maker.cn.demo2.FormActivity;
import com.bellero.maker.cn.demo2.HospitalActivity;
import com.bellero.maker.cn.demo2.MapListActivity;
import com.bellero.maker.cn.demo2.MapViewActivity;
import com.bellero.maker.cn.demo2.MessageListActivity;
import com.bellero.maker.cn.demo2.RecoLinkActivity;
import com.bellero.maker.cn.demo2.ShoppingCartActivity;
import com.bellero.maker.cn.demo2.WebViewActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ClientModuleEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetBackgroundEvent;
import com.bellero.maker.connection.event.GetFaceBookEvent;
import com.bellero.maker.connection.event.GetMapEvent;
import com.bellero.maker.connection.event.GetShareEvent;
import com.bellero.maker.connection.event.GetTelEvent;
import com.bellero.maker.connection.event.GetUrlEvent;
import com.bellero.maker.connection.event.GetYoutubeEvent;
import com.bellero.maker.object.MapObject;
import com.bellero.maker.object.ModuleObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1MainView extends RelativeLayout{
	/**
	 * Reads moduleList directly, so it shows whatever mHandler has appended; it is created in init
	 * and set on mModuleList there.
	 */
	ModuleAdapter mAdapter;
	Type1ListView mModuleList;
	Context _context;
	TextView text;
	String aid;
	String pid;
	/**
	 * Filled only by a successful ClientModuleEvent reply, which appends one entry per "list"
	 * element; a second successful reply appends its entries after the existing ones.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	/**
	 * Position of the row last tapped with moid 5, 9 or 10, read back when the link or Facebook
	 * reply arrives to title the web page; it stays 0 until such a tap.
	 */
	int webIndex = 0;
	/**
	 * aid and pid must be stored before init runs, because init passes them to the background and
	 * module events.
	 */
	public Type1MainView(Context context,AttributeSet attrs, String aid,String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	public Type1MainView(Context context,String aid,String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	/**
	 * Order matters: the layout is inflated before findViewById can see module_list, and both
	 * requests are queued with mHandler already attached. Two sources can set the background, the
	 * cached layout picture and the server reply, and whichever load callback finishes last wins.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view and the
		// lookup below finds the list.
		li.inflate(R.layout.view_type1_main, this, true);
		
		//set background picture
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		// The handler is attached before the event is queued so its reply is routed to
		// dispatchMessage.
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);
		// The cached app layout picture is applied only when present; a later background reply
		// from the server can still replace it.
		if(Utility.getAPPLayoutData().bg != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().bg, new LoadCallback() {
				
				@Override
				public void result(int status, String id, Object object) {
					
					// On any other status the current background is left as it is.
					if(status == LoadCallback.LOAD_SUCCESS){
						Drawable d = new BitmapDrawable(getResources(),(Bitmap)object);
						setBackgroundDrawable(d);
					}
				}
			});
		}
		
		// The cast only holds if view_type1_main contains a Type1ListView with this id.
		mModuleList = (Type1ListView) findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);
		
		//get module
		ClientModuleEvent mModule = new ClientModuleEvent(_context,aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
		
		// The adapter is attached while moduleList is still empty, so the list shows no rows
		// (count 0) until the module reply calls notifyDataSetChanged.
		mModuleList.setAdapter(mAdapter);
	}

	/**
	 * Java field initializers run before the constructor body, so this handler already exists when
	 * init hands it to the events.
	 */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			DocumentBuilder		builder;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A message whose class name matches no branch, or whose what is not SUCCESS, is
			// ignored with no feedback.
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						// msg.obj is cast to String, encoded as UTF-8 and parsed as an XML
						// document; a parse error is only logged.
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        // getElementsByTagName searches every descendant of the root, so a nested
				        // "list" element also becomes a module.
				        NodeList items = root.getElementsByTagName("list");
				        for (int i = 0; i < items.getLength(); i++) {
				              Element newsElement = (Element) items.item(i);
				              ModuleObject mNewsObject = new ModuleObject();
				              // ModuleObject reads its fields from the child nodes of the "list"
				              // element.
				              mNewsObject.setModuleData(newsElement.getChildNodes());
				              moduleList.add(mNewsObject);
				        }
				        // Notified once after the loop, so the list redraws with all new rows
				        // together; a parse failure leaves the list unchanged.
				        mAdapter.notifyDataSetChanged();
				       } catch (SAXException e) {
				         e.printStackTrace();
				       } catch (IOException e) {
				         e.printStackTrace();
				       } catch (ParserConfigurationException e) {
				         e.printStackTrace();
				       }
				}
			}else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        // Only the first "link" element is read, and its URL is the value of its
				        // first child node. A missing element or child yields null, and the
				        // empty-string check below also skips an empty value.
				        Element item = (Element) root.getElementsByTagName("link").item(0);
				        String url = item != null && item.getFirstChild() != null ? item.getFirstChild().getNodeValue() : null;
				        if(url!=null&&!url.equals("")){
				        	Intent it = new Intent(_context,WebViewActivity.class);
				        	it.putExtra("url", url);
				        	// The title comes from the row at webIndex, the one most recently
				        	// tapped with moid 5, 9 or 10.
				        	it.putExtra("title", moduleList.get(webIndex).title);
				        	((Activity)_context).startActivity(it);
				        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        // This works like the link reply above but reads "fb_link", and it also
				        // opens the page in WebViewActivity.
				        Element item = (Element) root.getElementsByTagName("fb_link").item(0);
				        String url = item != null && item.getFirstChild() != null ? item.getFirstChild().getNodeValue() : null;
				        if(url!=null&&!url.equals("")){
				        	Intent it = new Intent(_context,WebViewActivity.class);
				        	it.putExtra("url", url);
				        	it.putExtra("title", moduleList.get(webIndex).title);
				        	((Activity)_context).startActivity(it);
				        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        Element item = (Element) root.getElementsByTagName("youtube_link").item(0);
				        String url = item != null && item.getFirstChild() != null ? item.getFirstChild().getNodeValue() : null;
				        if(url!=null&&!url.equals("")){
				        	// ACTION_VIEW with the URL lets the system choose the app that opens
				        	// the link, so no title extra is passed here.
				        	Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				        	_context.startActivity(intent);
				        	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetTelEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        // The number comes from the first "tel" element's text.
				        Element item = (Element) root.getElementsByTagName("tel").item(0);
				        String tel = item != null && item.getFirstChild() != null ? item.getFirstChild().getNodeValue() : null;
				        if(tel!=null&&!tel.equals("")){
							Intent dialIntent = new Intent(); 
							dialIntent.setAction(Intent.ACTION_CALL); 
							// The "tel:" scheme marks the data as a phone number. ACTION_CALL
							// starts the call directly instead of opening the dialer, which on
							// Android needs the CALL_PHONE permission.
							dialIntent.setData(Uri.parse("tel:"+tel)); 
							_context.startActivity(dialIntent); 
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        // This checks both that a "file" element exists and that it has a child
				        // before reading its value, so a reply without a picture changes nothing.
				        if(root.getElementsByTagName("file").getLength() > 0 && root.getElementsByTagName("file").item(0).getFirstChild() != null){
				        	Element item = (Element) root.getElementsByTagName("file").item(0);
				        	String pic = item.getFirstChild().getNodeValue();
				        	// The picture loads asynchronously and replaces any background set
				        	// from the cached layout data in init.
				        	ImageLoader.getPicBitmap(_context, pic, new LoadCallback() {
								
								@Override
								public void result(int status, String id, Object object) {
									// LOAD_SUCCESS is unqualified because the anonymous
									// LoadCallback inherits it.
									if(status == LOAD_SUCCESS){
										Drawable d = new BitmapDrawable(getResources(),(Bitmap)object);
										setBackgroundDrawable(d);
									}
								}
							});
				        }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetMapEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = dom.getDocumentElement();      
				        NodeList items = root.getElementsByTagName("list");
				        // Only the first "list" element is used; a reply with none does nothing.
				        Element newsElement = (Element) items.item(0);
				        if(newsElement != null){
					        MapObject mMapObject = new MapObject();
					        // MapObject parses the child nodes, and its lat, lng, title, icon and
					        // memo are passed to MapViewActivity as extras.
					        mMapObject.setMapContentData(newsElement.getChildNodes());
					        Intent mIntent1 = new Intent(_context,MapViewActivity.class);
					        mIntent1.putExtra("lat", mMapObject.lat);
					        mIntent1.putExtra("lng", mMapObject.lng);
					        mIntent1.putExtra("title", mMapObject.title);
					        mIntent1.putExtra("img", mMapObject.icon);
					        mIntent1.putExtra("content", mMapObject.memo);
					        _context.startActivity(mIntent1);
					        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }
			        } catch (SAXException e) {
			         e.printStackTrace();
			       } catch (IOException e) {
			         e.printStackTrace();
			       } catch (ParserConfigurationException e) {
			         e.printStackTrace();
			       }
				}
			}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				        Element root = dom.getDocumentElement();      
				        Element cid = (Element) root.getElementsByTagName("cid").item(0);
				        String cidValue = cid != null && cid.getFirstChild() != null ? cid.getFirstChild().getNodeValue() : null;
				        Element item = (Element) root.getElementsByTagName("share").item(0);
				        String share = item != null && item.getFirstChild() != null ? item.getFirstChild().getNodeValue() : null;
				        // A share intent is built only when the "share" text is non-empty; the
				        // chooser is titled with the hosting activity's title.
				        if(share!=null&&!share.equals("")){
					     // 设置分享功能  
					    	Intent shareIntent = new Intent();  
					    	shareIntent.setAction(Intent.ACTION_SEND);  
					    	shareIntent.setType("text/plain");  
					    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					    	shareIntent.putExtra(Intent.EXTRA_TEXT, share);  
					    	// FLAG_ACTIVITY_NEW_TASK is set on the inner share intent, not on the
					    	// chooser that wraps it.
					    	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					    	((Activity)_context).startActivity(Intent.createChooser(shareIntent, ((Activity)_context).getTitle()));  
				        }
			        } catch (SAXException e) {
			         e.printStackTrace();
			       } catch (IOException e) {
			         e.printStackTrace();
			       } catch (ParserConfigurationException e) {
			         e.printStackTrace();
			       }
				}
			}
		}
	};
	
	/**
	 * Binds moduleList to rows. getItem returns null and getItemId returns 0, so callers cannot
	 * look rows up through them, and each row handles its own clicks.
	 */
	class ModuleAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		Context mContext;
		
		public ModuleAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			// The count is read live from moduleList, so it only changes after mHandler appends
			// and notifies.
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// A recycled view is reused only if it is not a TextView; otherwise a new row is
			// inflated and a ViewHolder is stored in its tag for later reuse.
			if(convertView==null||convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_type1_index_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// pos indexes moduleList directly, which relies on getCount having returned
			// moduleList.size().
			holder.content.setText(moduleList.get(pos).title);
			// A null or empty icon clears the picture, so a recycled row does not keep the
			// previous row's icon.
			if(moduleList.get(pos).icon!=null&&!moduleList.get(pos).icon.equals("")){
				holder.img.setPic(moduleList.get(pos).icon);
			}else{
				holder.img.clearPic();
			}
			// Example with three rows: position 0 gets the top background, 1 the middle and 2 the
			// bottom. With one row, position 0 is also the last, but the first branch wins and it
			// gets the top background.
			if(position==0){
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_top_bg));
			}else if(position == (moduleList.size()-1)){
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_btm_bg));
			}else{
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
			}
			// A new listener is set on every bind so the click uses this row's pos even when the
			// view is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// moid must be a numeric string, since parseInt throws NumberFormatException
					// otherwise; values with no case, such as 3 or 6, do nothing.
					switch(Integer.parseInt(moduleList.get(pos).moid)){
						case 1:
							// Direct-launch cases pass Utility.getAID() rather than this view's
							// aid, plus the row's moid, apid and title.
							Intent mIntent1 = new Intent(_context,ArticleActivity.class);
							mIntent1.putExtra("aid", Utility.getAID());
							mIntent1.putExtra("moid", moduleList.get(pos).moid);
							mIntent1.putExtra("apid", moduleList.get(pos).apid);
							mIntent1.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent1);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							Intent mIntent2 = new Intent(_context,ArticleListActivity.class);
							mIntent2.putExtra("aid", Utility.getAID());
							mIntent2.putExtra("moid", moduleList.get(pos).moid);
							mIntent2.putExtra("apid", moduleList.get(pos).apid);
							mIntent2.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent2);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
						case 4:
							Intent mIntent3 = new Intent(_context,AlbumActivity.class);
							mIntent3.putExtra("aid", Utility.getAID());
							mIntent3.putExtra("moid", moduleList.get(pos).moid);
							mIntent3.putExtra("apid", moduleList.get(pos).apid);
							mIntent3.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent3);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 5:
							// moid 5 fetches a link from the server instead of opening a page at
							// once; the reply branch for GetUrlEvent opens WebViewActivity.
							GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							urlEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(urlEvent);
							// Records the row so the reply can read its title from moduleList.
							webIndex = pos;
							break;
						case 7:
							Intent mIntent7 = new Intent(_context,MapListActivity.class);
							mIntent7.putExtra("aid", Utility.getAID());
							mIntent7.putExtra("moid", moduleList.get(pos).moid);
							mIntent7.putExtra("apid", moduleList.get(pos).apid);
							mIntent7.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent7);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 8:
							Intent mIntent8 = new Intent(_context,MessageListActivity.class);
							mIntent8.putExtra("aid", Utility.getAID());
							mIntent8.putExtra("moid", moduleList.get(pos).moid);
							mIntent8.putExtra("apid", moduleList.get(pos).apid);
							mIntent8.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent8);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 9:
							// moid 9 works like moid 5 but its reply is read from "fb_link".
							GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							fbEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(fbEvent);
							webIndex = pos;
							break;
						case 10:
							// moid 10 stores webIndex too, but the YouTube reply opens the link
							// through ACTION_VIEW without reading it.
							GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							youtubeEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(youtubeEvent);
							webIndex = pos;
							break;
						case 17:
							// moid 17 fetches the location, and the GetMapEvent reply starts
							// MapViewActivity with its coordinates.
							GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							mMapEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mMapEvent);
							break;
						case 13:
							// moid 13 fetches a phone number, and the reply branch places the
							// call.
							GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							telEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(telEvent);
							break;
						case 18:
							// moid 18 fetches share text, and the reply opens a share chooser.
							GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
							mShareEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mShareEvent);
							break;
						case 11:
							Intent mIntent11 = new Intent(_context,RecoLinkActivity.class);
							mIntent11.putExtra("aid", Utility.getAID());
							mIntent11.putExtra("moid", moduleList.get(pos).moid);
							mIntent11.putExtra("apid", moduleList.get(pos).apid);
							mIntent11.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent11);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 12:
							Intent mIntent12 = new Intent(_context,FormActivity.class);
							mIntent12.putExtra("aid", Utility.getAID());
							mIntent12.putExtra("moid", moduleList.get(pos).moid);
							mIntent12.putExtra("apid", moduleList.get(pos).apid);
							mIntent12.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent12);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 15:
							Intent mIntent15 = new Intent(_context,Article3TypeListActivity.class);
							mIntent15.putExtra("aid", Utility.getAID());
							mIntent15.putExtra("moid", moduleList.get(pos).moid);
							mIntent15.putExtra("apid", moduleList.get(pos).apid);
							mIntent15.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent15);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 14:
							Intent mIntent14 = new Intent(_context,ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", moduleList.get(pos).moid);
							mIntent14.putExtra("apid", moduleList.get(pos).apid);
							mIntent14.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent14);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 16:
							Intent mIntent16 = new Intent(_context,BookingMainActivity.class);
							mIntent16.putExtra("aid", Utility.getAID());
							mIntent16.putExtra("moid", moduleList.get(pos).moid);
							mIntent16.putExtra("apid", moduleList.get(pos).apid);
							mIntent16.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent16);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 19:
							Intent mIntent19 = new Intent(_context,HospitalActivity.class);
							mIntent19.putExtra("aid", Utility.getAID());
							mIntent19.putExtra("moid", moduleList.get(pos).moid);
							mIntent19.putExtra("apid", moduleList.get(pos).apid);
							mIntent19.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(mIntent19);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						default:
							break;
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Keeps the three views found in an inflated row, so a reused row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
		LinearLayout layout;
	}
}
