/*
 * Builds a home screen that pages through a server-supplied list of modules as grids of up to nine
 * cells, with a row of dots marking the current page. Construction inflates the layout and queues
 * two requests on ConnectionService: one for a background image and one for the module list. Those
 * replies, and the replies to later per-cell requests, all come back through the single mHandler,
 * which routes each reply by comparing getClassName(msg) with an event class name. The module
 * reply fills moduleList, builds two views per page into mListViews and only then attaches
 * MyPagerAdapter, so the grids, dots and pager all read the same shared lists. Tapping a cell
 * either starts an activity directly or queues a request whose reply mHandler turns into an
 * intent.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The context must be an Activity, since the handler and the grid cells cast _context to Activity
 * to start screens, apply transitions and read the display width.
 */
public class Type5MainView extends RelativeLayout {

	private Context _context;
	private ViewPager mPager;// 页卡内容
	/**
	 * Only appended to, once per successful module reply and in document order. Page p shows
	 * entries p*9 through p*9+8.
	 */
	private List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	/**
	 * aid goes to both startup requests and pid only to the background request. Both must be
	 * assigned before init runs, which each constructor does.
	 */
	String aid, pid;
	/**
	 * Modules per grid page. It is used both for the page count and for each adapter's slice of
	 * moduleList.
	 */
	private static final int GRIDVIEWCOUNT = 9;
	private LinearLayout viewPoints;
	/**
	 * One dot per distinct page, so dot i matches page i, and any pager position maps to its dot
	 * by position modulo the page count.
	 */
	private ImageView[] imageViews;
	/**
	 * Only a temporary while the dots are built; it ends up holding the last dot.
	 */
	private ImageView imageView;
	/**
	 * Number of distinct pages, ceil(modules / 9). It stays 0 until a module reply arrives.
	 */
	private int pageCount = 0;
	/**
	 * Holds every page twice, so its size is 2 * pageCount, and entry i shows page i % pageCount.
	 */
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Created in init but not attached until mListViews is filled.
	 */
	private MyPagerAdapter mPagerAdapter;

	public Type5MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		// Called after aid and pid are set because init sends them in its requests.
		init(_context);
	}

	public Type5MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Inflates the layout, then queues the background request and the module request. Their
	 * replies arrive later through mHandler, so the pager is empty when init returns.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this lets the findViewById calls below find the pager and the dot row
		// inside the inflated layout.
		inflater.inflate(R.layout.view_type5_main, this, true);

		// Background request keyed by aid and pid; its reply is handled in the GetBackgroundEvent
		// branch of mHandler.
		GetBackgroundEvent bgEvent = new GetBackgroundEvent(_context, aid, pid);
		bgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgEvent);

		mPager = (ViewPager) findViewById(R.id.module_list);
		viewPoints = (LinearLayout) findViewById(R.id.viewGroup);

		// The adapter is created now but set only after the module response builds the pages.
		mPagerAdapter = new MyPagerAdapter();

		// Module list request keyed by aid only; its reply builds the pages and dots.
		ClientModuleEvent mModule = new ClientModuleEvent(_context, aid);
		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
	}
	
	/**
	 * Position in moduleList of the cell whose web or video link was last requested. The link
	 * reply reads it for the page title, so it must be set when the request is queued.
	 */
	int webIndex = 0;
	
	/**
	 * Receives every reply for this view and branches on the event class name. Each branch acts
	 * only when msg.what is SUCCESS and expects msg.obj to be an XML string, which it parses as
	 * UTF-8.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// getElementsByTagName matches every descendant named list, and each match
						// becomes one ModuleObject.
						NodeList mNodeList = root.getElementsByTagName("list");
						for (int i = 0; i < mNodeList.getLength(); i++) {
							Element moduleElement = (Element) mNodeList.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(moduleElement
									.getChildNodes());
							moduleList.add(mNewsObject);
						}

						// The cast to double keeps the fraction. For example, 10 modules give
						// ceil(10/9.0) = 2 pages, 9 give 1, and 0 give 0, whereas integer division
						// would give 1 for 10.
						pageCount = (int) Math.ceil(moduleList.size()
								/ (double) GRIDVIEWCOUNT);

						// each page is added twice so the endless pager can cycle through them
						for(int i=0;i<pageCount*2;i++){
							// One grid view per loop pass; with pageCount 0 the loop never runs,
							// so i % pageCount is never evaluated with a zero divisor.
							LayoutInflater inflater = (LayoutInflater) _context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// The parent is passed only for layout parameters; the view is not
							// attached here, because the pager adds it later in instantiateItem.
							View view = inflater.inflate(
									R.layout.view_type5_pager_item, Type5MainView.this, false);
							GridView mModuleList = (GridView)view.findViewById(R.id.pager_item);
							// For example, with pageCount 2, views 0, 1, 2 and 3 show pages 0, 1,
							// 0 and 1.
							ModuleAdapter mAdapter = new ModuleAdapter(_context, i%pageCount);
							mModuleList.setAdapter(mAdapter);
							mListViews.add(view);
						}

						// The adapter is set only after mListViews is filled, because getCount
						// reports the endless count only when the list is non-empty.
						mPager.setAdapter(mPagerAdapter);
						// Starts far from position 0 so the user can swipe backwards. With 4 views
						// the start is 4000, and 4000 % 4 = 0 and 4000 % 2 = 0, so both the first
						// view and the first dot are selected.
						mPager.setCurrentItem(mListViews.size() * 1000);

						// 设置显示位置

						imageViews = new ImageView[mListViews.size() / 2];// 显示点的数组，数组大小等于pageView数目
						// The loop runs once per distinct page, since mListViews holds each page
						// twice; the first dot starts highlighted to match the initial position.
						for (int i = 0; i < mListViews.size() / 2; i++) {
							imageView = new ImageView(_context);
							imageViews[i] = imageView;
							if (i == 0) {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot);
							}
							// LinearLayout.LayoutParams takes raw pixels, so each dot is 15 by 15
							// pixels with 5 pixels of spacing on each side, whatever the screen
							// density.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									15, 15);
							layoutParams.setMargins(5, 0, 5, 0);
							viewPoints.addView(imageViews[i],
									layoutParams);
						}

						// 页面切换时负责校准小点显示位置
						mPager.setOnPageChangeListener(new OnPageChangeListener() {
							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageSelected(int position) {
								// Highlights dot position % pageCount and resets every other dot.
								// For example, with 2 pages, position 4001 lights dot 1 and resets
								// dot 0.
								for (int i = 0; i < imageViews.length; i++) {
									imageViews[position
											% (mListViews.size() / 2)]
											.setBackgroundResource(R.drawable.type5_dot_now);
									if (position% (mListViews.size() / 2) != i) {
										imageViews[i]
												.setBackgroundResource(R.drawable.type5_dot);
									}
								}

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
					} catch (SAXException e) {
						// A reply that fails to parse is only printed, so the pager gets no
						// adapter and no dots are drawn.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}  else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {
				// Reply to a GetUrlEvent queued by a tap; it opens the link in WebViewActivity
				// with the tapped module's title.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Uses only the first link element. A missing element, a missing text node
						// or empty text leaves the screen unchanged.
						Element mElement = (Element)root.getElementsByTagName("link").item(0);
						Node textNode = mElement != null ? mElement.getFirstChild() : null;
						String url = textNode != null ? textNode.getNodeValue() : null;
						if(url!=null && !url.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url",url);
							// The title comes from webIndex, which the tap handler set when it
							// queued this request.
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
			}  else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
				// Same flow as the link reply, but it reads the first fb_link element.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element mElement = (Element)root.getElementsByTagName("fb_link").item(0);
						Node textNode = mElement != null ? mElement.getFirstChild() : null;
						String url = textNode != null ? textNode.getNodeValue() : null;
						if(url!=null && !url.equals("")){
							Intent it = new Intent(_context, WebViewActivity.class);
							it.putExtra("url",url);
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
			}  else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
				// Reads the first youtube_link element and hands it to ACTION_VIEW, so the system
				// picks whichever app handles that URI.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element mElement = (Element)root.getElementsByTagName("youtube_link").item(0);
						Node textNode = mElement != null ? mElement.getFirstChild() : null;
						String url = textNode != null ? textNode.getNodeValue() : null;
						if(url!=null && !url.equals("")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
			}  else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
				// Reads the first tel element and places a call to that number when the text is
				// non-empty.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element mElement = (Element)root.getElementsByTagName("tel").item(0);
						Node textNode = mElement != null ? mElement.getFirstChild() : null;
						String phone = textNode != null ? textNode.getNodeValue() : null;
						if(phone!=null && !phone.equals("")){
							Intent dialIntent = new Intent();
							// ACTION_CALL starts the call without the dialer's confirmation step;
							// on Android this needs the CALL_PHONE permission.
							dialIntent.setAction(Intent.ACTION_CALL);
							dialIntent.setData(Uri.parse("tel:" + phone));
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
			} else if (getClassName(msg).equals(
					GetBackgroundEvent.class.getName())) {
				// Reply to the background request sent from init.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// getElementsByTagName returns a list even when it is empty, so the
						// background is set only when a file element with a value is there.
						if (root.getElementsByTagName("file").getLength() > 0
								&& root.getElementsByTagName("file").item(0)
										.getFirstChild() != null) {
							Element mElement = (Element) root
									.getElementsByTagName("file").item(0);
							Node textNode = mElement
									.getFirstChild();
							// The element's text is passed to ImageLoader as the picture to fetch;
							// the result arrives through the callback below.
							String content = textNode.getNodeValue();
							ImageLoader.getPicBitmap(_context, content,
									new LoadCallback() {

										@Override
										public void result(int status,
												String id, Object object) {
											// Only a successful load replaces the background; on
											// any other status the layout keeps its current
											// background.
											if (status == LoadCallback.LOAD_SUCCESS) {
												Drawable drawable = new BitmapDrawable(
														getResources(),
														(Bitmap) object);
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
			} else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
				// Builds a MapObject from the children of the first list element and opens
				// MapViewActivity with its position, title, icon and memo. A reply with no list
				// element does nothing.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList mNodeList = root.getElementsByTagName("list");
						Element mContentElement = (Element) mNodeList.item(0);
						if (mContentElement != null) {
							MapObject mMapObject = new MapObject();
							mMapObject.setMapContentData(mContentElement
									.getChildNodes());
							Intent mIntent1 = new Intent(_context,
									MapViewActivity.class);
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
			} else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
				// Reply to a GetShareEvent; it offers the share text through the system chooser.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element mElement = (Element) root
								.getElementsByTagName("cid").item(0);
						Node textNode = mElement != null ? mElement.getFirstChild() : null;
						String value = textNode != null ? textNode.getNodeValue() : null;
						// value is reassigned here, so the text sent to the chooser comes from the
						// share element alone.
						mElement = (Element) root.getElementsByTagName("share")
								.item(0);
						textNode = mElement != null ? mElement.getFirstChild() : null;
						value = textNode != null ? textNode.getNodeValue() : null;

						if(value!=null && !value.equals("")){
							// Plain-text ACTION_SEND wrapped in a chooser that is titled with the
							// activity's title.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, value);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity) _context).startActivity(Intent
									.createChooser(intent, ((Activity) _context)
											.getTitle()));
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
	 * Caches the icon and label views of one grid cell so a recycled cell skips findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
	}

	/**
	 * Feeds one grid page: page mIndex shows the slice of moduleList that starts at mIndex * 9.
	 */
	class ModuleAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Context mContext;
		/**
		 * Page number from 0 to pageCount - 1; the two views of the same page each get their own
		 * adapter with the same index.
		 */
		int mIndex;

		public ModuleAdapter(Context context, int index) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mIndex = index;
		}

		@Override
		public int getCount() {
			// A full page unless this is the last, short page. For example, with 10 modules page 0
			// gives 9 because (0+1)*9 <= 10, and page 1 gives 10 - 9 = 1.
			return ((mIndex + 1) * GRIDVIEWCOUNT <= moduleList.size()) ? GRIDVIEWCOUNT
					: (moduleList.size() - mIndex * GRIDVIEWCOUNT);
		}

		@Override
		public Object getItem(int arg0) {
			// The grid reads its cells through getView alone; this class never looks up items or
			// ids.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Maps a cell to its module; for example, page 1, cell 0 gives 9.
			final int pos = mIndex * GRIDVIEWCOUNT + position;
			// A TextView convertView is inflated afresh rather than reused, since only inflated
			// grid items carry a ViewHolder tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type5_index_grid_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				// Each cell is made a square a third of the screen width; for example, a
				// 1080-pixel-wide display gives 360 by 360 cells.
				DisplayMetrics dm = new DisplayMetrics();  
	            ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	            convertView.setLayoutParams(new GridView.LayoutParams(dm.widthPixels/3,dm.widthPixels/3));
				// The holder is stored on the view so that the recycling branch below can get it
				// back.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This guard keeps the text and image untouched when the index is past the list. The
			// icon is only loaded when it is non-empty; a blank icon clears whatever image the
			// recycled view still shows.
			if (pos < moduleList.size()) {
				holder.content
						.setText(moduleList.get(pos).title);
				if(moduleList.get(pos).icon!=null && !moduleList.get(pos).icon.equals(""))
				holder.img.setPic(moduleList.get(pos).icon, false);
				else {
					holder.img.clearPic();
				}
			}

			// pos is captured per cell, so each cell's listener acts on its own module even after
			// the view is recycled and rebound.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// moid must be a decimal integer string, because Integer.parseInt throws on
					// anything else. Values with no matching case do nothing.
					switch (Integer
							.parseInt(moduleList.get(pos).moid)) {
					// Each direct-launch case passes the same extras: the app id from
					// Utility.getAID(), the module's moid and apid, and its title. Only the target
					// activity changes from case to case.
					case 1:
						Intent mIntent1 = new Intent(_context, ArticleActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent1.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent1.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Intent mIntent2 = new Intent(_context, ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent2.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent2.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent mIntent3 = new Intent(_context, AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent3.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent3.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:
						// Instead of opening a screen, this queues a link request; mHandler opens
						// WebViewActivity when the reply arrives. webIndex records the module so
						// the reply can show its title.
						GetUrlEvent urlEvent = new GetUrlEvent(_context,
								Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						webIndex = pos;
						break;
					case 7:
						Intent mIntent7 = new Intent(_context, MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent7.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent7.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						Intent mIntent8 = new Intent(_context, MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent8.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent8.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9:
						// The same request-then-open flow as case 5, with the reply read from
						// fb_link.
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						webIndex = pos;
						break;
					case 10:
						// The reply is opened with ACTION_VIEW rather than WebViewActivity;
						// webIndex is still recorded.
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						webIndex = pos;
						break;
					case 11:
						Intent mIntent11 = new Intent(_context, RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent11.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent11.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						Intent mIntent12 = new Intent(_context, FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent12.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent12.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13:
						// Queues a phone number request; the GetTelEvent branch of mHandler places
						// the call.
						GetTelEvent telEvent = new GetTelEvent(
								_context, Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						
						break;
					case 14:
						Intent mIntent14 = new Intent(_context, ShoppingCartActivity.class);
						mIntent14.putExtra("aid", Utility.getAID());
						mIntent14.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent14.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent14.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent14);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 15:
						Intent mIntent15 = new Intent(_context, Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent15.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent15.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16:
						Intent mIntent16 = new Intent(_context, BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent16.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent16.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17:
						// The map reply carries one location, which mHandler opens directly in
						// MapViewActivity.
						GetMapEvent mMapEvent = new GetMapEvent(
								_context,
								Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						break;
					case 18:
						// The share reply's text goes to the system chooser.
						GetShareEvent mShareEvent = new GetShareEvent(
								_context,
								Utility.getAID(),
								moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						break;
					case 19:
						Intent mIntent19 = new Intent(_context, HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid",
								moduleList.get(pos).moid);
						mIntent19.putExtra("apid",
								moduleList.get(pos).apid);
						mIntent19.putExtra("title",
								moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Makes the pager appear endless: every position is folded onto mListViews by modulo. Because
	 * each page sits in the list twice, neighbouring positions never need the same view object at
	 * the same time.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The pager reports an effectively endless count, and instantiateItem folds every
			// position back onto mListViews with a modulo. This makes the page list wrap around.
			// With no modules there are no pages to fold onto.
			return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// addView throws when the view already has a parent, which is the case on every later
			// visit to a position since destroyItem removes nothing. The catch lets the already
			// attached view be returned.
			try{
				((ViewPager) collection).addView(mListViews.get(position
						% mListViews.size()), 0);
			}catch(Exception e){
				
			}
			// Returns the page view itself as the key object, which is why isViewFromObject
			// compares by identity.
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no state, so the pager position is not restored by this
			// adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

}
