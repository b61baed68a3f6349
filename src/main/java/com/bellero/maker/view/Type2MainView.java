/*
 * Builds a full-screen home view that, on construction, queues two server requests through the
 * shared ConnectionService: one for the module list and one for the background pictures. Every
 * reply comes back to the single EventHandler, which tells replies apart by event class name and
 * parses the XML body with DOM. Module entries go into moduleList and show in a horizontal strip
 * at the bottom; pictures go into mListViews and show in a ViewPager above it, with a row of dots.
 * Tapping a module either starts an activity at once or queues a further request, whose reply the
 * same handler turns into a web page, browser view, phone call, map or share chooser. The context
 * passed in must be an Activity, because it is cast to one for window metrics, activity starts and
 * transitions.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.AdapterView;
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
 * Holds three children added in code by init: the picture pager, the module strip pinned to the
 * bottom 60 dp, and the dot row drawn just above the strip.
 */
public class Type2MainView extends RelativeLayout {
	HorizontalListView mModuleList;
	ModuleAdapter mAdapter;
	/**
	 * Only the module-list reply appends to this list. The adapter and the click listener both
	 * read it by position, so a row index is also an index into this list.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	
	/**
	 * Position of the last tapped module whose target arrives in a later reply. The URL and
	 * Facebook reply handlers read the title at this index for the page they open.
	 */
	int webIndex = 0;
	
	/* 背景圖部分 */
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Created in code rather than taken from the inflated layout, and given its adapter only once
	 * the background reply has been parsed.
	 */
	private ViewPager mPager;
	
	/**
	 * Reassigned for every background entry, so after parsing it refers only to the last picture;
	 * each picture is also kept in mListViews.
	 */
	private PicImageView mPic;
	/**
	 * One dot per picture, with the same index as mListViews. It stays null until the background
	 * reply builds it.
	 */
	private ImageView[] imageViews;
	private LinearLayout viewPoints;
	private ImageView imageView;
	
    /**
     * Pager pages in server order. The pager adapter and page listener reach them by position
     * modulo this list's size.
     */
    private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	/* end背景圖 */
	
	/* item 要用的變數 */
	TextView text;
	boolean isMoving;
	/* end item 要用的變數 */

	/* module 項目*/
	class ViewHolder{
		/**
		 * Caches the three child views looked up once per inflated row, so recycled rows skip
		 * findViewById.
		 */
		PicImageView img;
		TextView content;
		ImageView bgView;
	}


	/**
	 * Row count follows moduleList.size(), so calling notifyDataSetChanged after appending is
	 * enough to show new modules.
	 */
	class ModuleAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; its holder is stored in the
			// tag and read back on reuse.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.view_type2_index_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				holder.bgView = (ImageView) convertView.findViewById(R.id.imageView1);
				// Swaps the button image to the pressed drawable on ACTION_DOWN and back on
				// ACTION_UP. Returning true claims the touch sequence for this image, so it also
				// receives the later ACTION_UP.
				holder.bgView.setOnTouchListener(new OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.type2_btm_click);
							break;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.type2_btm);
							break;
						}
						return true;
					}

				});
				
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the enabled state and the title are reset for every position,
			// not only on inflation.
			holder.bgView.setEnabled(true);
			holder.content.setText(moduleList.get(pos).title);

			// A null or empty icon skips setPic, so no picture request is made for that module.
			if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")) {
				holder.img.setPic(moduleList.get(pos).icon,true);
			}


			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}

			});

			return convertView;
		}

	}
	/* end item */

	String aid,pid;
	Context _context;
	/**
	 * Both constructors store aid and pid before calling init, because init sends them in its
	 * first requests.
	 */
	public Type2MainView(Context context, AttributeSet attribute,
			String aid,String pid) {
		super(context, attribute);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		
		// Must follow the field assignments; an earlier call would send null ids to the server.
		init(_context);
		
	}

	public Type2MainView(Context context,
			String aid,String pid) {
		super(context);

		_context = context;
		
		this.aid = aid;
		this.pid = pid;

		init(_context);
	}


	/**
	 * Creates the children and queues the module-list and background requests, then lays out the
	 * strip, pager and dots using screen metrics. It also wires the module click dispatch and the
	 * page-change listener.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater li = 
			    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Attaches the inflated layout directly to this RelativeLayout; the pager, strip and
			// dots are added on top of it later.
			li.inflate(R.layout.view_type2_main, this, true);
			
			
		mPager = new ViewPager(_context);
		mModuleList = new HorizontalListView(_context);
		
		
		
		mAdapter = new ModuleAdapter(_context);

		// The reply to this request reaches mHandler's ClientModuleEvent branch, which fills
		// moduleList.
		ClientModuleEvent mModule = new ClientModuleEvent(_context,aid);

		mModule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mModule);
		
		
		// The adapter is set while moduleList is still empty; rows appear when the reply calls
		// notifyDataSetChanged.
		mModuleList.setAdapter(mAdapter);
		
		
		mModuleList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position;

				// The module's moid string is parsed as an int, so a non-numeric value throws
				// NumberFormatException here. Codes not listed, such as 3 or 6, reach default and
				// do nothing. For example, moid "2" starts ArticleListActivity with aid, moid,
				// apid and title extras.
				switch(Integer.parseInt(moduleList.get(pos).moid)){
					case 1:{
						// Every direct-launch case follows this pattern. The aid extra comes from
						// Utility.getAID(), not from this view's aid field, and the slide-left
						// transition needs the context cast to Activity.
						Intent mIntent1 = new Intent();
						mIntent1.setClass(_context, ArticleActivity.class);
						mIntent1.putExtra("aid", Utility.getAID());
						mIntent1.putExtra("moid", moduleList.get(pos).moid);
						mIntent1.putExtra("apid", moduleList.get(pos).apid);
						mIntent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent1);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 2:{
						Intent mIntent2 = new Intent();
						mIntent2.setClass(_context, ArticleListActivity.class);
						mIntent2.putExtra("aid", Utility.getAID());
						mIntent2.putExtra("moid", moduleList.get(pos).moid);
						mIntent2.putExtra("apid", moduleList.get(pos).apid);
						mIntent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent2);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 4:{
						Intent mIntent3 = new Intent();
						mIntent3.setClass(_context, AlbumActivity.class);
						mIntent3.putExtra("aid", Utility.getAID());
						mIntent3.putExtra("moid", moduleList.get(pos).moid);
						mIntent3.putExtra("apid", moduleList.get(pos).apid);
						mIntent3.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent3);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);						
						break;}
					case 5:{
						
						// Nothing opens yet; the reply handled in the GetUrlEvent branch opens the
						// page. The tapped position is saved so that reply can take its title.
						GetUrlEvent urlEvent = new GetUrlEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						urlEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(urlEvent);
						
						webIndex = pos;
						break;}
					case 7:{
						Intent mIntent7 = new Intent();
						mIntent7.setClass(_context, MapListActivity.class);
						mIntent7.putExtra("aid", Utility.getAID());
						mIntent7.putExtra("moid", moduleList.get(pos).moid);
						mIntent7.putExtra("apid", moduleList.get(pos).apid);
						mIntent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent7);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 8:{
						Intent mIntent8 = new Intent();
						mIntent8.setClass(_context, MessageListActivity.class);
						mIntent8.putExtra("aid", Utility.getAID());
						mIntent8.putExtra("moid", moduleList.get(pos).moid);
						mIntent8.putExtra("apid", moduleList.get(pos).apid);
						mIntent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent8);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);						
						break;}
					case 9:{
						// Same deferred flow as code 5, but the reply is read from a fb_link
						// element.
						GetFaceBookEvent fbEvent = new GetFaceBookEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						fbEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbEvent);
						
						webIndex = pos;
						break;}
					case 10:{
						// The reply opens its link through an ACTION_VIEW intent, so the system
						// picks the app; the saved position is not read for it.
						GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						youtubeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(youtubeEvent);
						
						webIndex = pos;
						break;}
					case 11:{
						Intent mIntent11 = new Intent();
						mIntent11.setClass(_context, RecoLinkActivity.class);
						mIntent11.putExtra("aid", Utility.getAID());
						mIntent11.putExtra("moid", moduleList.get(pos).moid);
						mIntent11.putExtra("apid", moduleList.get(pos).apid);
						mIntent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent11);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);						
						break;}
					case 12:{
						Intent mIntent12 = new Intent();
						mIntent12.setClass(_context, FormActivity.class);
						mIntent12.putExtra("aid", Utility.getAID());
						mIntent12.putExtra("moid", moduleList.get(pos).moid);
						mIntent12.putExtra("apid", moduleList.get(pos).apid);
						mIntent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent12);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 13:{
						// The phone number comes in the reply. No title is needed, so webIndex is
						// left unchanged.
						GetTelEvent telEvent = new GetTelEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						telEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(telEvent);
						
						break;}
					case 14:{
						Intent mIntent14 = new Intent();
						mIntent14.setClass(_context, ShoppingCartActivity.class);
						mIntent14.putExtra("aid", Utility.getAID());
						mIntent14.putExtra("moid", moduleList.get(pos).moid);
						mIntent14.putExtra("apid", moduleList.get(pos).apid);
						mIntent14.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent14);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 15:{
						Intent mIntent15 = new Intent();
						mIntent15.setClass(_context, Article3TypeListActivity.class);
						mIntent15.putExtra("aid", Utility.getAID());
						mIntent15.putExtra("moid", moduleList.get(pos).moid);
						mIntent15.putExtra("apid", moduleList.get(pos).apid);
						mIntent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent15);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);				
						break;}
					case 16:{
						Intent mIntent16 = new Intent();
						mIntent16.setClass(_context, BookingMainActivity.class);
						mIntent16.putExtra("aid", Utility.getAID());
						mIntent16.putExtra("moid", moduleList.get(pos).moid);
						mIntent16.putExtra("apid", moduleList.get(pos).apid);			
						mIntent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent16);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					case 17:{
						// The map reply supplies the coordinates and text that the MapViewActivity
						// extras carry.
						GetMapEvent mMapEvent = new GetMapEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						mMapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMapEvent);
						
						break;}
					case 18:{
						// The share reply supplies the text passed to the system share chooser.
						GetShareEvent mShareEvent = new GetShareEvent(_context,Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
						mShareEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mShareEvent);
						
						break;}
					case 19:{
						Intent mIntent19 = new Intent();
						mIntent19.setClass(_context, HospitalActivity.class);
						mIntent19.putExtra("aid", Utility.getAID());
						mIntent19.putExtra("moid", moduleList.get(pos).moid);
						mIntent19.putExtra("apid", moduleList.get(pos).apid);			
						mIntent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(mIntent19);
						
						((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;}
					default:
						break;
					
				}
			}
			
		});

		// Empty until the background reply adds one dot per picture.
		viewPoints = new LinearLayout(_context);

		// Requested with this view's own aid and pid; its reply builds the pager pages and the
		// dots.
		GetBackgroundEvent be = new GetBackgroundEvent(_context,aid,pid);
		be.setHandler(mHandler);
		ConnectionService.getInstance().addAction(be);
		
		// frame.top is the top edge of the visible window area. It is subtracted below so margins
		// measured from the screen top land inside the window.
		Rect frame = new Rect(); 
		((Activity)_context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
	
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 60 dp to pixels, rounding half up. For example, density 1.5 gives 60 * 1.5 +
		// 0.5 = 90.5, which becomes 90 px.
		int dpInt = (int) (60 * scale + 0.5f);
		
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Pushes the strip into the last dpInt pixels of the window. For example, heightPixels
		// 800, frame.top 38 and dpInt 90 give a top margin of 672.
		params.topMargin = dm.heightPixels - frame.top - dpInt;
		addView(mModuleList,params);
		
		//params 背景
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps the pager clear of the strip by reserving the same dpInt height at the bottom.
		params2.bottomMargin = dpInt;
		addView(mPager, params2);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the dot row 30 px above the top of the strip, using the same 672-style margin
		// minus 30.
		params3.topMargin = dm.heightPixels - frame.top - dpInt - 30;
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(viewPoints,params3);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Pager positions can reach Integer.MAX_VALUE, so the dot is chosen by position
				// modulo the picture count. For example, 3 pictures and position 7 highlight dot 1
				// and reset dots 0 and 2.
				for ( int i = 0; i < imageViews.length; i++) {  
					imageViews[position % mListViews.size()].setBackgroundResource(R.drawable.type5_dot_now);
					if ((position % mListViews.size()) != i) {  
						imageViews[i].setBackgroundResource(R.drawable.type5_dot);  
					}  
				}
				
			}

		});
	}

	/**
	 * Every request made here returns to this handler. getClassName(msg) names the originating
	 * event class, and only replies with what equal to ConnectionEvent.SUCCESS are acted on. Parse
	 * and encoding exceptions are printed and the reply is dropped.
	 */
	EventHandler mHandler = new EventHandler() {

		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals( ClientModuleEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The reply body is a String; it is encoded to UTF-8 bytes so the DOM
						// parser reads it as a byte stream.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each list element becomes one ModuleObject, built from that element's
						// child nodes and appended in document order.
						NodeList nodes = root.getElementsByTagName("list"); 
						for(int i = 0 ; i < nodes.getLength(); i++){
							Element newsElement = (Element)nodes.item(i);
							ModuleObject mNewsObject = new ModuleObject();
							mNewsObject.setModuleData(newsElement.getChildNodes());
							
							moduleList.add(mNewsObject);
						}
					
						mAdapter.notifyDataSetChanged();

						// Once the rows exist, the strip is asked to select position 2.
						mModuleList.setSelection(2);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
				
				
			} else if (getClassName(msg).equals( GetUrlEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("link");
						// Takes the text of the first child of the first link element. The result
						// is null when there is no such element or it has no children, and in that
						// case nothing opens.
						String link = nodes.getLength() > 0 && nodes.item(0).getFirstChild() != null ? nodes.item(0).getFirstChild().getNodeValue() : null;
						if(link != null && !link.equals("")){
							Intent it = new Intent(_context , WebViewActivity.class);				
							it.putExtra("url", link);
							// Uses the module saved at tap time. This reply belongs to the URL
							// request queued in the click listener's code-5 case.
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);
							
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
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
			} else if (getClassName(msg).equals( GetFaceBookEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Same extraction as the URL reply, but from fb_link, and opened in the
						// same WebViewActivity.
						NodeList nodes = root.getElementsByTagName("fb_link");
						String link = nodes.getLength() > 0 && nodes.item(0).getFirstChild() != null ? nodes.item(0).getFirstChild().getNodeValue() : null;
						if(link != null && !link.equals("")){
							Intent it = new Intent(_context , WebViewActivity.class);				
							it.putExtra("url", link);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(it);
							
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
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
			} else if (getClassName(msg).equals( GetYoutubeEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("youtube_link");
						String link = nodes.getLength() > 0 && nodes.item(0).getFirstChild() != null ? nodes.item(0).getFirstChild().getNodeValue() : null;
						if(link != null && !link.equals("")){
							// Hands the link to the system as an ACTION_VIEW URI rather than to
							// WebViewActivity.
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
							_context.startActivity(intent);
							
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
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
			} else if (getClassName(msg).equals( GetTelEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("tel");
						String tel = nodes.getLength() > 0 && nodes.item(0).getFirstChild() != null ? nodes.item(0).getFirstChild().getNodeValue() : null;

						if(tel != null && !tel.equals("")){
							Intent dialIntent = new Intent();
							dialIntent.setAction(android.content.Intent.ACTION_CALL);
							// Prefixes the number with tel: and uses ACTION_CALL, which places the
							// call directly instead of opening the dialer; Android allows this
							// only with the call-phone permission.
							dialIntent.setData(Uri.parse("tel:" + tel));
							_context.startActivity(dialIntent);
						
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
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
			} else if (getClassName(msg).equals( GetBackgroundEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each list element becomes one pager page, built from a BackgroundObject
						// filled with that element's child nodes.
						NodeList nodes = root.getElementsByTagName("list"); 
						for(int i = 0 ; i < nodes.getLength(); i++){
							Element newsElement = (Element)nodes.item(i);
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(newsElement.getChildNodes());

							mPic = new PicImageView(_context);

							DisplayMetrics dm = new DisplayMetrics();
							((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);

							// Width is the screen width and height is (width / 2) * 3 with integer
							// division. For example, width 480 gives 720, and width 481 also gives
							// 720.
							LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, (dm.widthPixels/2)*3);
							// The picture is drawn by an inner ImageView found by id; FIT_XY
							// stretches it to the page size set above.
							ImageView img = (ImageView) mPic.findViewById(R.id.pic_imageView);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							mPic.setPic(mBGObject.file);
							mPic.setLayoutParams(params);
							// mBGObject is final so each page's listener keeps its own entry. A
							// tap opens that entry's link only when the link is non-empty.
							mPic.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {

									if(mBGObject.link != null && !mBGObject.link.equals("")){
										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mBGObject.link));
										_context.startActivity(intent);
										
										((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									}

								}

							});
							mListViews.add(mPic);
						}
						
						// The adapter is created only after every page has been added, because its
						// count is read from mListViews.
						mPagerAdapter = new MyPagerAdapter();
						
						mPager.setAdapter(mPagerAdapter);
						
						// Sized to the number of pages just parsed, so dot index i matches page
						// index i.
						imageViews = new ImageView[mListViews.size()];
	
						for ( int i = 0; i < mListViews.size(); i++){ 
							imageView = new ImageView(_context);  
							// Uses 15 raw pixels, not dp, so dots look smaller on denser screens.
							imageView.setLayoutParams(new LayoutParams(15, 15)); 
							
							imageViews[i] = imageView;  
							
							// The first dot starts highlighted because the pager opens at position
							// 0 and no page-selected call fires for it.
							if (i == 0) {
								imageViews[i].setBackgroundResource(R.drawable.type5_dot_now);
							} else {  
								imageViews[i].setBackgroundResource(R.drawable.type5_dot);  
							}
							
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
							layoutParams.setMargins(5, 0, 5, 0);
							viewPoints.addView(imageViews[i], layoutParams);
							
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
			} else if (getClassName(msg).equals( GetMapEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					
						DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							Element root = document.getDocumentElement();
							NodeList nodes = root.getElementsByTagName("list"); 
							
							// Only the first list element is used. When there is none, item
							// returns null and no activity is started.
							Element mapElement = (Element)nodes.item(0);
							
							if(mapElement != null){
								MapObject mMapObject = new MapObject();
								mMapObject.setMapContentData(mapElement.getChildNodes());
							
								Intent mIntent1 = new Intent();
								mIntent1.setClass(_context, MapViewActivity.class);
							
								// Carries the fields parsed from the map reply as extras, with lat
								// and lng stored as MapObject holds them.
								mIntent1.putExtra("lat", mMapObject.lat);
								mIntent1.putExtra("lng", mMapObject.lng);
							
								mIntent1.putExtra("title", mMapObject.title);
								mIntent1.putExtra("img", mMapObject.icon);
							
								mIntent1.putExtra("content", mMapObject.memo);
							
							
								_context.startActivity(mIntent1);
							
								((Activity)_context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
							
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
					
				}
			} else if (getClassName(msg).equals( GetShareEvent.class.getName() )){
				if(msg.what == ConnectionEvent.SUCCESS){
					
					DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("cid"); 
						Element cidElement = (Element)nodes.item(0);
						String cid = cidElement != null && cidElement.getFirstChild() != null ? cidElement.getFirstChild().getNodeValue() : null;
						
						nodes = root.getElementsByTagName("share");
						Element shareElement = (Element)nodes.item(0);
						
						
						// Share text is the first child of the first share element, and null when
						// either is missing; an empty or null value opens nothing.
						String shareText = shareElement != null && shareElement.getFirstChild() != null ? shareElement.getFirstChild().getNodeValue() : null;
						

						if(shareText != null && !shareText.equals("")){
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
						
							// The subject is a fixed string, and the body is the text from the
							// reply.
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						
							// The chooser that wraps the send intent is titled with the hosting
							// activity's title.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity)_context).startActivity(Intent.createChooser(intent,
									((Activity)_context).getTitle()));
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
	 * Pages are the shared PicImageView instances in mListViews, reached by position modulo their
	 * count, so the same views are reused on every wrap.
	 */
	private class MyPagerAdapter extends PagerAdapter {  

		@Override  
		public int getCount() {  
			// endless paging when there is more than one picture
			return mListViews.size() > 1 ? Integer.MAX_VALUE : mListViews.size(); 
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return view == object;  
		}  

		@Override  
		public Object instantiateItem(View collection, int position) {  

			try { 
                ((ViewPager) collection).addView(mListViews.get(position % mListViews.size()), 0);  

            } catch (Exception e) {  
            }
			// The returned key is the page view itself, which is why isViewFromObject compares by
			// identity.
			return mListViews.get(position % mListViews.size()); 

		}  

		@Override  
		public void destroyItem(View collection, int position, Object arg2) {  
			if (position >= mListViews.size()) {  
				position = position % mListViews.size();  
			}
			if (position < 0) {  
				position = -position;  
			}  
		}  

		@Override
		public void finishUpdate(View arg0) {  
		}  

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {  
		}  

		@Override
		public Parcelable saveState() {  
			return null;  
		}  

		@Override
		public void startUpdate(View arg0) { 
		} 
	}
}
