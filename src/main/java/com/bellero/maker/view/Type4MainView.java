/*
 * Shows a home screen of app modules as a list with two tiles per row, and opens the screen or
 * action each tile stands for. On creation it queues a background request and a module-list
 * request on ConnectionService. The replies arrive in mHandler, which parses each XML body with
 * DOM and either fills moduleList or starts an activity. ModuleAdapter turns moduleList into rows
 * and adds a click listener to each tile, switching on the tile's numeric moid. Some moid values
 * start an activity at once; others queue a further event whose reply comes back through mHandler,
 * with webIndex carrying the clicked tile's position to that reply.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

/**
 * Root view that inflates its own layout into itself. Every click and reply path that starts a
 * screen casts _context to Activity, so the view must be built with an Activity context.
 */
public class Type4MainView extends RelativeLayout {
	/**
	 * Context given to the constructor; used to build intents, queue events and load images.
	 */
	Context _context;
	ListView mModuleList;
	ModuleAdapter mAdapter;
	/**
	 * Modules in server order, shared by mHandler, which appends to it, and ModuleAdapter, which
	 * reads it by index. Entries are only appended in this class.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	TextView text;
	/**
	 * Position in moduleList of the last tile clicked with moid 5, 9 or 10. The GetUrlEvent and
	 * GetFaceBookEvent replies read it to title the web page they open. It starts at 0.
	 */
	int webIndex=0;
	
	String pid;
	String aid;
	
	/**
	 * aid and pid are stored before init runs, because init passes them to the GetBackgroundEvent
	 * and ClientModuleEvent it queues; setting them afterwards would send nulls.
	 */
	public Type4MainView(Context context,AttributeSet attr, String aid, String pid){
		super(context, attr);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Same as the other constructor, for creation from code without XML attributes.
	 */
	public Type4MainView(Context context, String aid, String pid){
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}
	
	/**
	 * Builds the view and starts both network loads. The list is bound to an empty adapter, so it
	 * shows no rows until the module reply arrives and calls notifyDataSetChanged.
	 */
	private void init(Context context){
		_context = context;
		LayoutInflater inflater= (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, inflate returns this view itself, so the findViewById
		// call on v searches the children just added.
		View v = inflater.inflate(R.layout.view_type4_main, this, true);
		
		// The handler is set before the event is queued so that the reply is routed to mHandler.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);
		
		// A background stored in the app layout data is loaded at once. The GetBackgroundEvent
		// reply can also set a background; each success replaces the drawable, so the callback
		// that finishes last wins.
		if(Utility.getAPPLayoutData().bg != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().bg, new LoadCallback(){
				@Override
				public void result(int loadResult, String url, Object obj) {
					if(loadResult == LoadCallback.LOAD_SUCCESS){
				        // The loaded Bitmap is wrapped in a BitmapDrawable built with this view's
				        // resources so that it scales for the screen density.
				        Drawable drawable = new BitmapDrawable(getResources(),(Bitmap)obj);
				        setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mModuleList = (ListView)v.findViewById(R.id.module_list);
		// The adapter reads moduleList directly, so it needs no data at construction.
		mAdapter = new ModuleAdapter(_context);
		
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
		
		mModuleList.setAdapter(mAdapter);
		// A null divider removes the separator drawn between rows.
		mModuleList.setDivider(null);
		// A cache color hint of 0 is transparent, so the view's own background stays visible while
		// the list scrolls.
		mModuleList.setCacheColorHint(0); 
	}
	
	/**
	 * Receives the reply of every event this class queues. Each branch compares getClassName(msg)
	 * with one event class's name and acts only when msg.what is ConnectionEvent.SUCCESS; other
	 * results are ignored. msg.obj is cast to String and parsed as XML. Parse and I/O exceptions
	 * are printed and the reply is dropped, so nothing changes on screen.
	 */
	EventHandler mHandler = new EventHandler(){
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						// The string is encoded to UTF-8 bytes and read as a byte stream, so the
						// parser takes the encoding from the bytes.
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						// getElementsByTagName matches "list" elements at any depth under the
						// root, in document order.
						NodeList list_root=root.getElementsByTagName("list");

			            int listSize = list_root.getLength();
			            // Each "list" element becomes one ModuleObject filled from its child
			            // nodes. For example, 5 elements give 5 modules, which the adapter shows
			            // as 3 rows.
			            for (int i = 0; i < listSize; i++) {
			                Element listElement = (Element) list_root.item(i);

			                ModuleObject mNewsObject = new ModuleObject();
			                mNewsObject.setModuleData(listElement.getChildNodes());
			                moduleList.add(mNewsObject);
			            }
			            
			            // Makes the ListView query getCount again and rebuild its rows from the
			            // grown list.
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						NodeList link_list_root=root.getElementsByTagName("link");
			            // item(0) is null when the reply has no "link" element; the guard on the
			            // next line then yields a null URL and nothing is opened.
			            Element link_element = (Element) link_list_root.item(0);
						// The URL is the value of the element's first child node, its text; an
						// empty element has no child and also gives null.
						String URL = link_element != null && link_element.getFirstChild() != null ? link_element.getFirstChild().getNodeValue() : null;
			            
			            // Only a non-empty URL opens the web view; an empty or missing one leaves
			            // the screen unchanged.
			            if(URL != null && !URL.equals("")){
			            	Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", URL);
							// The page title comes from the tile recorded in webIndex when the
							// request was made.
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						// Same flow as the GetUrlEvent branch, but reads the first "fb_link"
						// element.
						NodeList link_list_root=root.getElementsByTagName("fb_link");
			            Element link_element = (Element) link_list_root.item(0);
						String URL = link_element != null && link_element.getFirstChild() != null ? link_element.getFirstChild().getNodeValue() : null;
			            
			            if(URL != null && !URL.equals("")){
			            	Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", URL);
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						// Reads the first "youtube_link" element and, unlike the two branches
						// above, opens it with any app that handles a view intent rather than the
						// in-app web view.
						NodeList link_list_root=root.getElementsByTagName("youtube_link");
			            Element link_element = (Element) link_list_root.item(0);
						String URL = link_element != null && link_element.getFirstChild() != null ? link_element.getFirstChild().getNodeValue() : null;
			            
			            if(URL != null && !URL.equals("")){
			            	// ACTION_VIEW with the parsed URI lets the system pick the app that
			            	// handles this link.
			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						// Reads the first "tel" element; the number is used as it stands after the
						// "tel:" scheme.
						NodeList link_list_root=root.getElementsByTagName("tel");
			            Element link_element = (Element) link_list_root.item(0);
						String tel = link_element != null && link_element.getFirstChild() != null ? link_element.getFirstChild().getNodeValue() : null;
			            
			            if(tel != null && !tel.equals("")){
				            Intent dialIntent = new Intent();//调用打电话的功能部件
				            // ACTION_CALL with a tel: URI asks the system to place the call
				            // directly instead of showing a dialer.
				            dialIntent.setAction(Intent.ACTION_CALL);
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();
						
						// Both the presence of a "file" element and of its text child are checked
						// first, so the reads below cannot meet a null.
						if(root.getElementsByTagName("file").getLength() > 0 && root.getElementsByTagName("file").item(0).getFirstChild() != null){
							NodeList file_list_root=root.getElementsByTagName("file");
				            Element file_element = (Element) file_list_root.item(0);
							String URL = file_element.getFirstChild().getNodeValue();
							
							// The image loads through ImageLoader and the callback sets it as this
							// view's background only on LOAD_SUCCESS; a failed load keeps the
							// current background.
							ImageLoader.getPicBitmap(_context, URL, new LoadCallback(){
								@Override
								public void result(int loadResult, String url, Object obj) {
									if(loadResult == LoadCallback.LOAD_SUCCESS){
								        Drawable drawable = new BitmapDrawable(getResources(),(Bitmap)obj);
								        setBackgroundDrawable(drawable);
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();

						// Only the first "list" element is used; any others in the reply are
						// ignored.
						NodeList list_root=root.getElementsByTagName("list");
						
						Element listElement = (Element) list_root.item(0);

						// No "list" element means item(0) is null, and no map screen is opened.
						if(listElement != null){
							MapObject mMapObject = new MapObject();
							// MapObject fills its lat, lng, title, icon and memo fields from the
							// element's children; those fields become the extras of the map
							// intent.
							mMapObject.setMapContentData(listElement.getChildNodes());
						
							Intent mIntent1 = new Intent(_context, MapViewActivity.class);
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
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					Document doc;
					Element root;
					try {
						db = dbf.newDocumentBuilder();
						doc=db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						root=doc.getDocumentElement();

						NodeList cid_list_root=root.getElementsByTagName("cid");
						Element cid_element = (Element) cid_list_root.item(0);
						String cid = cid_element != null && cid_element.getFirstChild() != null ? cid_element.getFirstChild().getNodeValue() : null;
						
						// The text of the first "share" element is the body of the share; a
						// missing or empty one shows no chooser.
						NodeList share_list_root=root.getElementsByTagName("share");
						Element share_element = (Element) share_list_root.item(0);
						String share = share_element != null && share_element.getFirstChild() != null ? share_element.getFirstChild().getNodeValue() : null;
						
						if(share != null && !share.equals("")){
							// A plain-text ACTION_SEND intent is wrapped in a chooser so the user
							// picks the target app; the chooser is titled with the hosting
							// activity's title.
							Intent intent=new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, share);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity)_context).startActivity(Intent.createChooser(intent, ((Activity)_context).getTitle()));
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
	 * Maps moduleList to rows of two tiles: row r shows modules 2r and 2r+1. Rows and their click
	 * listeners are rebuilt on every getView, so a tile always acts on the module now at its
	 * index.
	 */
	class ModuleAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		Context mContext;
		
		public ModuleAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Rows needed for two tiles each, rounded up. With 5 modules: 5/2 + 5%2 = 2 + 1 = 3
			// rows; with 4 it is 2; with none it is 0.
			return moduleList.size()/2 + moduleList.size()%2;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not tied to single objects, since each holds two modules, so no item is
			// returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused through its tagged ViewHolder unless it is null or a
			// TextView; in both those cases a new row is inflated and its views are looked up
			// once.
			if(convertView != null && convertView instanceof TextView != true){
				holder = (ViewHolder)convertView.getTag();
			}else{
				// Inflated without a parent; the ListView sizes and attaches the returned row.
				convertView = mInflater.inflate(R.layout.view_type4_list_item_new, null);
				holder = new ViewHolder();
				
				holder.item1 = (RelativeLayout)convertView.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView)convertView.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView)convertView.findViewById(R.id.item_module_name1);
				
				holder.item2 = (RelativeLayout)convertView.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView)convertView.findViewById(R.id.item_module_icon2);
				holder.title2 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView)convertView.findViewById(R.id.item_module_name2);
				
				// Storing the holder as the tag is what lets the reuse branch above skip the
				// findViewById calls.
				convertView.setTag(holder);
			}
			// Index of the left tile. For row 2, pos is 4 and the right tile is 5.
			int pos = position*2;
			
			holder.content1.setText(moduleList.get(pos).title);
			// A tile with a null or empty icon has its picture cleared, so a recycled row does not
			// keep the previous module's image.
			if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")){
				holder.img1.setPic(moduleList.get(pos).icon);
			}else{
				holder.img1.clearPic();
			}
			// Resets the title strip to its normal color, because a recycled row may still show
			// the pressed color.
			holder.title1.setBackgroundResource(R.color.order_item_bg);
			// A final copy so the anonymous listener and handler below can refer to this row's
			// holder.
			final ViewHolder holder1 = holder;
			
			
			// The listener is set again on every bind, replacing the one from the row's earlier
			// position.
			holder.item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flashes the title strip in the pressed color; the Handler below restores the
					// normal color after 300 ms. It is created in onClick, which runs on the UI
					// thread, so it posts back to that thread.
					holder1.title1.setBackgroundResource(R.color.order_item_click_bg);
					Handler item_Handler = new Handler(){
						@Override
						public void dispatchMessage(Message msg) {
							holder1.title1.setBackgroundResource(R.color.order_item_bg);
							super.dispatchMessage(msg);
						}
					};
					item_Handler.sendEmptyMessageDelayed(0, 300);
					// moid is parsed as an int to choose the action. Values with no case, such as
					// 3 or 6, fall to default and do nothing beyond the color flash.
					switch(Integer.parseInt(moduleList.get(pos).moid)){
					
					case 1:
						Intent mIntent1 = new Intent(_context, ArticleActivity.class);
						// Screens started directly get the aid from Utility.getAID(), not the aid
						// field of this view, plus the module's moid, apid and title.
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);
						mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent mIntent4 = new Intent(_context, AlbumActivity.class);
						mIntent4.putExtra("aid", Utility.getAID());
						mIntent4.putExtra("moid", moduleList.get(pos).moid);
						mIntent4.putExtra("apid", moduleList.get(pos).apid);
						mIntent4.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent4);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				    	break;
					case 5:
						// moid 5 fetches a URL from the server first; the reply is handled in
						// mHandler's GetUrlEvent branch.
						GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(urlEvent);
				    	// Records the clicked tile so the reply can title the web page with this
				    	// module's title.
				    	webIndex=pos;
						break;
					case 7:
						Intent mIntent7 = new Intent(_context, MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						Intent mIntent8 = new Intent(_context, MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9:
						// moid 9 works like moid 5, but the reply is read from the "fb_link"
						// element.
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(fbEvent);
				    	webIndex=pos;
						break;
					case 10:
						// moid 10 fetches a link that the reply opens outside the app; webIndex is
						// set here as in the other link cases.
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(youtubeEvent);
				    	webIndex=pos;
						break;
					case 11:
						Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						Intent mIntent12 = new Intent(_context, FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:
						// moid 13 fetches a phone number; the reply places the call. webIndex is
						// not set because the call needs no title.
						GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(telEvent);
						break;
					case 14:
						Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
						mIntent14.putExtra("aid", Utility.getAID());
						mIntent14.putExtra("moid", moduleList.get(pos).moid);
						mIntent14.putExtra("apid", moduleList.get(pos).apid);
						mIntent14.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent14);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16:
						Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17:
						// moid 17 fetches one map entry; the reply opens the map screen with that
						// entry's coordinates and text.
						GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						// moid 18 fetches share text; the reply opens the system share chooser.
						GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
				    	ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context, HospitalActivity.class);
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
			
			// Index of the right tile in this row; it may be past the end of moduleList when the
			// count is odd.
			int pos_2 = position*2+1;
			// With 5 modules, row 2 has pos_2 = 5, which is not less than 5, so only the left tile
			// is filled.
			if(pos_2 < moduleList.size()){
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(moduleList.get(pos_2).title);
				if(moduleList.get(pos_2).icon != null && !moduleList.get(pos_2).icon.equals("")){
					holder.img2.setPic(moduleList.get(pos_2).icon);
				}else{
					holder.img2.clearPic();
				}
				holder.title2.setBackgroundResource(R.color.order_item_bg);
				// Same actions as the left tile's listener, applied to the module at pos_2.
				holder.item2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// holder1 is the same holder object, so this flashes the right tile's
						// title strip.
						holder1.title2.setBackgroundResource(R.color.order_item_click_bg);
						Handler item_Handler = new Handler(){
							@Override
							public void dispatchMessage(Message msg) {
								holder1.title2.setBackgroundResource(R.color.order_item_bg);
								super.dispatchMessage(msg);
							}
						};
						item_Handler.sendEmptyMessageDelayed(0, 300);
						// Same moid switch as for the left tile; unmatched values do nothing.
						switch(Integer.parseInt(moduleList.get(pos_2).moid)){
						
						case 1:
							Intent mIntent1 = new Intent(_context, ArticleActivity.class);
							mIntent1.putExtra("aid", Utility.getAID());
							mIntent1.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent1.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent1.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent1);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
							mIntent2.putExtra("aid", Utility.getAID());
							mIntent2.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent2.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent2.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent2);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 4:
							Intent mIntent4 = new Intent(_context, AlbumActivity.class);
							mIntent4.putExtra("aid", Utility.getAID());
							mIntent4.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent4.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent4.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent4);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					    	break;
						case 5:
							GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							urlEvent.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(urlEvent);
					    	// Records the right tile's index for the GetUrlEvent reply's title
					    	// lookup.
					    	webIndex=pos_2;
							break;
						case 7:
							Intent mIntent7 = new Intent(_context, MapListActivity.class);
							mIntent7.putExtra("aid", Utility.getAID());
							mIntent7.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent7.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent7.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent7);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 8:
							Intent mIntent8 = new Intent(_context, MessageListActivity.class);
							mIntent8.putExtra("aid", Utility.getAID());
							mIntent8.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent8.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent8.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent8);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 9:
							GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							fbEvent.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(fbEvent);
					    	// Records the right tile's index, as the GetFaceBookEvent reply titles
					    	// its page from webIndex.
					    	webIndex=pos_2;
							break;
						case 10:
							GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							youtubeEvent.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(youtubeEvent);
					    	// Records the right tile's index, as in the other link cases.
					    	webIndex=pos_2;
							break;
						case 11:
							Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
							mIntent11.putExtra("aid", Utility.getAID());
							mIntent11.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent11.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent11.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent11);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 12:
							Intent mIntent12 = new Intent(_context, FormActivity.class);
							mIntent12.putExtra("aid", Utility.getAID());
							mIntent12.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent12.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent12.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent12);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 13:
							GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							telEvent.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(telEvent);
							break;
						case 14:
							Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
							mIntent14.putExtra("aid", Utility.getAID());
							mIntent14.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent14.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent14.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent14);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 15:
							Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
							mIntent15.putExtra("aid", Utility.getAID());
							mIntent15.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent15.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent15.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent15);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 16:
							Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
							mIntent16.putExtra("aid", Utility.getAID());
							mIntent16.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent16.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent16.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent16);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 17:
							GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							mMapEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mMapEvent);
							break;
						case 18:
							GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos_2).moid, moduleList.get(pos_2).apid);
							mShareEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mShareEvent);
							break;
						case 19:
							Intent mIntent19 = new Intent(_context, HospitalActivity.class);
							mIntent19.putExtra("aid", Utility.getAID());
							mIntent19.putExtra("moid", moduleList.get(pos_2).moid);
							mIntent19.putExtra("apid", moduleList.get(pos_2).apid);
							mIntent19.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(mIntent19);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						default:
							break;
						}
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the empty slot's space in the row layout while
				// hiding the tile.
				holder.item2.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Views of one row, cached through the row's tag: fields ending in 1 belong to the left tile
	 * and those ending in 2 to the right.
	 */
	class ViewHolder{
		RelativeLayout item1;
		PicImageView img1;
		/**
		 * The strip whose background flashes to the pressed color on click and is reset on each
		 * bind.
		 */
		RelativeLayout title1;
		TextView content1;
		
		RelativeLayout item2;
		PicImageView img2;
		RelativeLayout title2;
		TextView content2;
	}
}
