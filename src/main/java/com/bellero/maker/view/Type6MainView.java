/*
 * Builds a home screen with a header of cycling pictures above a list of modules, both filled from
 * XML replies to requests queued on ConnectionService. One EventHandler receives every reply and
 * routes it by the event class the message came from. The module reply fills moduleList for
 * ModuleAdapter. The background reply builds the pages in mListViews and one indicator dot per
 * page. Tapping a module either starts an activity at once or queues a follow-up request, whose
 * reply the same handler turns into a web page, a browser view, a call, a map or a share sheet.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bellero.maker.object.BackgroundObject;
import com.bellero.maker.object.MapObject;
import com.bellero.maker.object.ModuleObject;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * The context passed to either constructor must be an Activity, because init and the handler cast
 * it to read display metrics, start activities and set transitions.
 */
public class Type6MainView extends RelativeLayout {
	/**
	 * Kept separately from getContext() and cast to Activity wherever a window, a transition or a
	 * title is needed.
	 */
	Context _context;	
	/**
	 * Filled only by the ClientModuleEvent reply, and new items are appended to it; row positions
	 * in ModuleAdapter and webIndex both index into it directly.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	
	/**
	 * Reassigned for every picture in the background reply, so afterwards it only refers to the
	 * last picture built.
	 */
	private PicImageView mPic;
	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	private LinearLayout viewPoints;
	private ImageView imageView;
	/**
	 * Holds one dot per picture, at the same index as the page in mListViews; it is created when
	 * the background reply arrives.
	 */
	private ImageView[] imageViews;
	private RelativeLayout group;
	/**
	 * The real pages behind the pager; a pager position p shows mListViews.get(p % size).
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	
	LockListView mModuleList;
	ModuleAdapter mAdapter;
	TextView text;
	String aid, pid;
	
	boolean isPageTouch = false;
	
	/**
	 * Row index of the module whose link request is pending, read when a GetUrlEvent or
	 * GetFaceBookEvent reply arrives to title the web page.
	 */
	int webIndex = 0;
	
	/**
	 * aid and pid are stored before init runs, because init builds both startup requests from
	 * them.
	 */
	public Type6MainView(Context context, AttributeSet attrs, String aid, String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);			
	}
	/**
	 * Same order as the other constructor: ids first, then init, which needs them.
	 */
	public Type6MainView(Context context, String aid, String pid) {
		super(context);		
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}	
	@SuppressWarnings("unused")
	private void init(Context context) {	
		_context = context;		
		// Inflates the screen layout into this view itself (attachToRoot true), so findViewById on
		// this view finds module_list directly.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type6_main, this, true);
		mModuleList = (LockListView)findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);
		
		viewPoints = new LinearLayout(_context);
		// First startup request: the module list for aid; its reply reaches mHandler and fills
		// moduleList.
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);	
		
		// Second startup request: the header pictures for aid and pid; its reply builds the pager
		// pages and the dots.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);	
		
		//addView
		ViewGroup view1 = (ViewGroup) inflater.inflate(R.layout.view_type6_index_list_header, mModuleList, false);
		mPager = (ViewPager) view1.findViewById(R.id.list_header);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Height is three quarters of the screen width, with the division done first: a width of
		// 1080 gives (1080 / 4) * 3 = 810, and 1081 also gives 270 * 3 = 810.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dm.widthPixels, (dm.widthPixels / 4) * 3);
		mPager.setLayoutParams(params);
		
		// Pins the dot row to the horizontal centre of the header's bottom edge, over the
		// pictures.
		LayoutParams paramsDot = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsDot.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsDot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		view1.addView(viewPoints, paramsDot);
		// The header is added before setAdapter, which ListView required before API 19.
		mModuleList.addHeaderView(view1);
		
		mModuleList.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps the possibly huge pager position back to a picture index; with 3 pictures,
				// position 7 gives 7 % 3 = 1. Dot 1 gets the current drawable and every other dot
				// the plain one.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position % mListViews.size()]
							.setBackgroundResource(R.drawable.type5_dot_now);
					if (position % mListViews.size() != i) {
						imageViews[i].setBackgroundResource(R.drawable.type5_dot);
					}
				}
			}

		});
		mPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BelleRoLog.e("view class :"+v.getClass().toString());
				// The lock is set on down and on each move and cleared on up or cancel, so it
				// lasts exactly one gesture on the pager.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 请求父控件及祖宗控件，不要拦截viewpager的触摸事件
					mModuleList.setLock(true);
	                break;  
				case MotionEvent.ACTION_MOVE:
					mModuleList.setLock(true);
					break;	
				case MotionEvent.ACTION_UP:				 
				case MotionEvent.ACTION_CANCEL:
					mModuleList.setLock(false);
					break;
				}
				// Returning false means this listener does not consume the event, so the
				// ViewPager's own touch handling still swipes the pages.
				return false;
			}
		});
		
		
		
		
	}
	
	/**
	 * Lists moduleList as icon-and-title rows and routes a tap on a row by the module's moid.
	 */
	class ModuleAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		
		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only the modules; the picture header is added by the ListView and does not
			// appear in this count.
			return moduleList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {	
			final int pos = position;
			ViewHolder holder;			
			// A recycled view that is a TextView is inflated again instead of reused, since only
			// inflated item layouts carry a ViewHolder tag.
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_type6_index_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView)convertView.findViewById(R.id.item_module_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}		
			// The icon is cleared when the module has no icon, so a recycled row does not keep the
			// previous module's picture.
			holder.content.setText(moduleList.get(pos).title);
			if (moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")) 
				holder.img.setPic(moduleList.get(pos).icon);
			else {
				holder.img.clearPic();
			}
			// The listener is replaced on every bind and captures pos, so a recycled row always
			// acts on the module it currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {		
					// moid must be a decimal integer string, because parseInt throws on anything
					// else. Codes 5, 9, 10, 13, 17 and 18 queue a request and wait for its reply;
					// the other listed codes open an activity directly.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {		
					case 16:
						Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
						// The aid extra comes from Utility.getAID(), not from this view's aid
						// field; each direct-launch case passes the same four extras.
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:						
						Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 1:
						Intent mIntent1 = new Intent(_context, ArticleActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);
						mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent mIntent3 = new Intent(_context, AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid", moduleList.get(pos).moid);
						mIntent3.putExtra("apid", moduleList.get(pos).apid);
						mIntent3.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:
						// The link is not known yet: this queues a request, and the reply handler
						// opens it in WebViewActivity titled by moduleList at webIndex.
						GetUrlEvent urlEvent = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						webIndex = pos;
						break;
					case 9:
						// Works like code 5, but the reply is read from its fb_link element.
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10:
						// The reply's youtube_link is opened with ACTION_VIEW; webIndex is set,
						// but that reply branch never reads it.
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 8:
						Intent mIntent8 = new Intent(_context, MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 7:
						Intent mIntent7 = new Intent(_context, MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						Intent mIntent12 = new Intent(_context, FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:
						// Codes 13, 17 and 18 leave webIndex unchanged, since their reply branches
						// need no row title.
						GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						break;
					case 17:
						GetMapEvent mMapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context, HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 14:
						Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
						mIntent14.putExtra("aid", Utility.getAID());
						mIntent14.putExtra("moid", moduleList.get(pos).moid);
						mIntent14.putExtra("apid", moduleList.get(pos).apid);
						mIntent14.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent14);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 11:
						Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 18:
						GetShareEvent mShareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					// Any moid without a case does nothing when tapped.
					default:
						break;
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		PicImageView img;
		TextView content;
	}

	/**
	 * Serves the header pages from mListViews, reusing the same few views for every position.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		// endless paging when there is more than one picture
		@Override
		public int getCount() {
			// With 0 or 1 pictures the count is the real size, so a single picture does not scroll
			// and an empty list never reaches the modulo in instantiateItem. With 2 or more,
			// Integer.MAX_VALUE positions cycle through the pictures.
			return mListViews.size() > 1 ? Integer.MAX_VALUE : mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			int index = position;
			if (position >= mListViews.size()) {
				index = position % mListViews.size();
			}
            if (index < 0) {
                index = -index;
            }
		}

		@Override
		public Object instantiateItem(View collection, int position) {
            // Several positions map to the same view, and addView throws if that view already has
            // a parent; the catch drops that case, so the view is simply left where it is.
            try {
            	  ((ViewPager) collection).addView(mListViews.get(position % mListViews.size()), 0);
            } catch (Exception e) {
            
            }
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return mListViews.get(position % mListViews.size());
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so there is nothing for restoreState to read back.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}
	
	/**
	 * Every request queued from this view reports here. The branch is picked by comparing
	 * getClassName(msg) with an event class name, and only messages whose what equals
	 * ConnectionEvent.SUCCESS are acted on. In each case msg.obj is an XML string, encoded to
	 * UTF-8 bytes and parsed with DOM.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Any parse or I/O exception in a branch is printed, and that reply changes nothing.
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {					
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						Element moduleElement;
						NodeList moduleNodes = resultItem
								.getElementsByTagName("list");
						// Each list element anywhere under the root becomes one ModuleObject,
						// appended in document order.
						for (int i = 0; i < moduleNodes.getLength(); i++) {
							moduleElement = (Element) moduleNodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(moduleElement.getChildNodes());
							moduleList.add(mNewsObject);
						}					
						// Tells the ListView to re-query getCount and getView once all new modules
						// are in.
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						NodeList urlList = resultItem
								.getElementsByTagName("link");
						Element url = (Element)urlList.item(0);
						// Only the first link element is read; a missing element, an element with
						// no child, or empty text all lead to no action.
						String sUrl = url != null && url.getFirstChild() != null ? url.getFirstChild().getNodeValue() : null;
						if(sUrl != null && !sUrl.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", sUrl);
							// The title comes from the row recorded in webIndex when the request
							// was queued.
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);							
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						NodeList urlList = resultItem
								.getElementsByTagName("fb_link");
						Element url = (Element)urlList.item(0);
						String sUrl = url != null && url.getFirstChild() != null ? url.getFirstChild().getNodeValue() : null;
						if(sUrl != null && !sUrl.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url", sUrl);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);							
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						NodeList urlList = resultItem
								.getElementsByTagName("youtube_link");
						Element url = (Element)urlList.item(0);
						String sUrl = url != null && url.getFirstChild() != null ? url.getFirstChild().getNodeValue() : null;
						if(sUrl != null && !sUrl.equals("")){
							// The link is handed to whichever app handles ACTION_VIEW for that
							// URI, not to WebViewActivity.
							Intent intent1 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(sUrl));
							_context.startActivity(intent1);
							
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						NodeList telList = resultItem
								.getElementsByTagName("tel");
						Element tel = (Element)telList.item(0);
						String sTel = tel != null && tel.getFirstChild() != null ? tel.getFirstChild().getNodeValue() : null;
						if(sTel != null && !sTel.equals("")){
							Intent dialIntent = new Intent();        
							dialIntent.setAction(Intent.ACTION_CALL);
							// The tel element's text is prefixed with the tel scheme, so 123
							// becomes tel:123, and it is dialled through ACTION_CALL.
							dialIntent.setData(Uri.parse("tel:" + sTel));
							_context.startActivity(dialIntent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						Element bgElement;
						NodeList bgList = resultItem
								.getElementsByTagName("list");
						// Each list element becomes one page; FIT_XY stretches its image to fill
						// the 4:3 pager without keeping its aspect ratio.
						for (int i = 0; i < bgList.getLength(); i++) {
							bgElement = (Element) bgList.item(i);
							// Declared final, with a fresh object per iteration, so each page's
							// click listener reads its own link.
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(bgElement.getChildNodes());
							
							mPic = new PicImageView(_context);
							mPic.setPic(mBGObject.file);
							ImageView img = (ImageView)mPic.findViewById(R.id.pic_imageView);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							mPic.setOnClickListener(new OnClickListener() {									
								@Override
								public void onClick(View v) {
									// A page with an empty or absent link ignores taps; otherwise
									// the link opens through ACTION_VIEW.
									if(mBGObject.link != null && !mBGObject.link.equals("")){
										Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse(mBGObject.link));
										_context.startActivity(intent);
										((Activity) _context).overridePendingTransition(
												R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							});
							mListViews.add(mPic);
							
						}	
						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);
						// The dot array is sized after every page has been added, so it has
						// exactly one entry per picture.
						imageViews = new ImageView[mListViews.size()];
						
						for (int i = 0; i < mListViews.size(); i++) {
							imageView = new ImageView(_context);
							// These 20 by 20 params are replaced when addView applies imgParams,
							// which keeps wrap-content size with 10 px margins left and right.
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(20,20));
							imageViews[i] = imageView;
							// Dot 0 starts as current, matching the pager's first page.
							if (i == 0) {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot);
							}
							LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							imgParams.setMargins(10, 0, 10, 0);
							viewPoints.addView(imageViews[i],imgParams);
						}
						
						
						// The adapter is assigned again after imageViews is filled, so page
						// selection from here on finds one dot per picture.
						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						Element mapElement;
						NodeList mapList = resultItem
								.getElementsByTagName("list");
						 // Only the first list element is used; with none, no map opens.
						 mapElement = (Element)mapList.item(0);
						if(mapElement != null){
							 final MapObject mMapObject = new MapObject();
							// The parsed coordinates, title, icon and memo travel to
							// MapViewActivity as intent extras.
							mMapObject.setMapContentData(mapElement.getChildNodes());
							Intent mIntent1 = new Intent(_context, MapViewActivity.class);
							mIntent1.putExtra("lat", mMapObject.lat);
							mIntent1.putExtra("lng", mMapObject.lng);			
							mIntent1.putExtra("title", mMapObject.title);
							mIntent1.putExtra("img", mMapObject.icon);
							mIntent1.putExtra("content", mMapObject.memo);
							_context.startActivity(mIntent1);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"));
						InputSource in = new InputSource(is);

						Document document = builder.parse(in);
						Element resultItem = document.getDocumentElement();

						Element idElement;
						idElement = (Element)resultItem.getElementsByTagName("cid").item(0);
						String id = idElement != null && idElement.getFirstChild() != null ? idElement.getFirstChild().getNodeValue() : null;
						
						Element shareElement;
						shareElement = (Element)resultItem.getElementsByTagName("share").item(0);
						String share = shareElement != null && shareElement.getFirstChild() != null ? shareElement.getFirstChild().getNodeValue() : null;
						
						// Only the share element's text is sent. An absent or empty value opens no
						// chooser.
						if(share != null && !share.equals("")){
							Intent intent = new Intent(android.content.Intent.ACTION_SEND)
					        .setType("text/plain").putExtra(android.content.Intent.EXTRA_SUBJECT,
					                "分享").putExtra(android.content.Intent.EXTRA_TEXT,share);
					        	// The chooser is titled with the hosting activity's title, and the
					        	// send intent carries FLAG_ACTIVITY_NEW_TASK.
					        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        	((Activity) _context).startActivity(Intent.createChooser(intent,
					        			((Activity) _context).getTitle()));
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
	
}
