/*
 * Shows a pull-to-refresh list of shopping categories loaded page by page from the server, and
 * shows a cart message in a dialog. onCreate reads the intent extras and queues a category request
 * with the current offset, and each pull-to-refresh queues the next one. mHttpHandler parses the
 * XML replies: category rows are appended to mContentList, the adapter is notified, and the offset
 * and refreshability are updated. After any successful page with rows, a cart-info request for the
 * first row's cid is queued. Its message text is stored in mCart_Message, which the share button
 * shows through mShowHandler. Tapping a row opens StoreListActivity for that category.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetShoppingCartInfoEvent;
import com.bellero.maker.connection.event.GetShoppingTypeEvent;
import com.bellero.maker.object.ShoppingTypeObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.RefreshListView;
import com.bellero.maker.view.RefreshListView.OnRefreshListener;
import com.bellero.maker.view.ShoppingCertSlidingDrawer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ShoppingCartActivity extends AppMakerFacebookActivity implements OnClickListener {
	/**
	 * Paging offset sent with every category request; it starts at "0" and grows by each
	 * successful reply's count, so onCreate and the refresh listener both ask for the next page.
	 */
	String start_count = "0";
	private String apid;
	private String moid;
	private String aid;
	private TextView mTitle;
	private Button mBack;
	private Button mMessage;
	ShoppingCertSlidingDrawer mShoppingCert;
	/**
	 * Stays empty until a cart-info reply carries a message element; the dialog shows whatever
	 * this holds when the button is pressed, so pressing it earlier shows empty text.
	 */
	private String mCart_Message ="";
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	RefreshListView mylistview;
	ArrayList<ShoppingTypeObject> mContentList = new ArrayList<ShoppingTypeObject>();
	/**
	 * Both request types set this handler, and replies are told apart by the event class name
	 * carried in the message.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetShoppingTypeEvent.class.getName()))
			{
				// Only a SUCCESS reply is parsed; any other code for the category request only ends
				// pull-to-refresh, without touching the list or the paging offset.
				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();

						// The reply body arrives as a String in msg.obj and is re-encoded as UTF-8
						// bytes for the parser; a parse failure goes to the catch blocks, which
						// only print the trace, so the list, offset and refresh state stay as they
						// were.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

						Element root = document.getDocumentElement();

						// Each <list> element becomes one row appended after the existing ones, so
						// successive pages accumulate rather than replace.
						NodeList nodes = root.getElementsByTagName("list");

						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);

							ShoppingTypeObject contentObject = new ShoppingTypeObject();

							contentObject.setModuleContentData(contentElement.getChildNodes());
							mContentList.add(contentObject);

						}
						((BaseAdapter) ((HeaderViewListAdapter) mylistview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
						mylistview.onRefreshComplete();
						
						if(mContentList.size()>0)
						{
							// The first category's cid feeds both the drawer and the cart-info
							// request; this runs after every successful page, so the cart message
							// is requested again each time.
							mShoppingCert.setCID(moid, apid, mContentList.get(0).cid);
							GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(ShoppingCartActivity.this, Utility.getAID(),mContentList.get(0).cid, moid, apid);
							mCartMessageEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(mCartMessageEvent);
						}
						// Both <count> and <page> must be present with numeric text; only the
						// three checked parser exceptions are caught here.
						Element CountElement = (Element) root.getElementsByTagName("count").item(0);
						Element PageElement = (Element) root.getElementsByTagName("page").item(0);
						int mCount = Integer.valueOf(CountElement.getFirstChild().getNodeValue());
						// Example: start_count "20", count 8 and page 10 give 8 < 10, so refresh
						// is turned off and the offset becomes "28".
						int mPage = Integer.valueOf(PageElement.getFirstChild().getNodeValue());
						// fewer items than a full page means there is nothing more to load
						if (mCount < mPage) {
							mylistview.setRefreshable(false);

						} else {
							mylistview.setRefreshable(true);
						}
						// advance the offset for the next page request
						start_count = String.valueOf(Integer.parseInt(start_count) + mCount);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				} else {
					// A failed category request only stops the refresh indicator.
					mylistview.onRefreshComplete();
				}
			}else if(getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName()))
			{
				{
					// The cart-info reply is parsed without checking msg.what, and msg.obj is
					// taken as a String.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();

						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

						Element root = document.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						// Only the first <message> element is used, and its first child node's
						// value becomes the dialog text; with no such element the previous text is
						// kept.
						if(nodes.getLength() >0)
						{
							Element contentElement = (Element) nodes.item(0);
							BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
							mCart_Message =contentElement.getFirstChild().getNodeValue();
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
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// aid, moid and apid identify what every category request asks for; title is shown in the
		// header and passed on to StoreListActivity.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");

		setContentView(R.layout.activity_shopping_cert);
		
		
		// The background image loads asynchronously and replaces the window background only when
		// the load succeeds; otherwise the layout's own background stays.
		if(Utility.getAPPLayoutData().inside!=null)
		{
			
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int status, String id, Object object) {
					if(status==LOAD_SUCCESS)
					{
						Drawable drawable = new BitmapDrawable(getResources(),(Bitmap)object);
						getWindow().setBackgroundDrawable(drawable);
					}
				}
			});
			
		}
		
		mylistview = (RefreshListView) findViewById(R.id.test_list);
		mylistview.setDivider(null);
		mMessage = (Button) findViewById(R.id.btn_share);
		mMessage.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mTitle.setText(title);
		mBack = (Button) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		// The first request uses offset "0"; its reply handler casts mylistview's adapter, so the
		// adapter set below must be in place before a reply is dispatched.
		GetShoppingTypeEvent mGetShoppingTypeEvent = new GetShoppingTypeEvent(ShoppingCartActivity.this, aid, moid, apid, start_count);
		mGetShoppingTypeEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetShoppingTypeEvent);

		
		mylistview.setAdapter(new ShoppingTypeAdapter(this));
		// A pull-to-refresh fetches the next page at the current start_count and appends it,
		// rather than reloading from the start.
		mylistview.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				GetShoppingTypeEvent mGetShoppingTypeEvent = new GetShoppingTypeEvent(ShoppingCartActivity.this, aid, moid, apid, start_count);
				mGetShoppingTypeEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetShoppingTypeEvent);
			}
		});
		// The superclass runs only after the views, the first request and the listeners are set
		// up.
		super.onCreate(savedInstanceState);
	}
	/**
	 * The adapter reads mContentList directly, so rows appended by the reply handler show up once
	 * the handler notifies it.
	 */
	class ShoppingTypeAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Context mContext;

		public ShoppingTypeAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// The row count follows mContentList; getItem and getItemId return fixed placeholders
			// because each row handles its own click.
			return mContentList.size();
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

			ViewHolder holder;

			// A TextView carries no ViewHolder tag, so it is never reused as a row and a fresh row
			// is inflated instead.
			if ((convertView == null) || convertView instanceof TextView) {

				convertView = mInflater.inflate(R.layout.view_shopping_type_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				holder.sum = (TextView) convertView.findViewById(R.id.item_module_sum);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.content.setText(mContentList.get(position).title);
			// The sum is shown in parentheses after the title, e.g. a sum of 5 gives " (5)".
			holder.sum.setText(" ("+mContentList.get(position).sum +")");

			// A recycled row first drops the image of the row it showed before; the icon is then
			// set only for a non-null, non-empty value.
			holder.img.setNullPic();
			holder.img.setImageView(null);
			if(mContentList.get(position).icon != null)
			{
				if(!mContentList.get(position).icon.equals(""))
					holder.img.setPic(mContentList.get(position).icon);
			}
			
			
			// A new listener is attached on each bind and captures this position; aid comes from
			// Utility rather than the intent extra, while moid, apid, cid and cst_id come from the
			// row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent mIntent1 = new Intent(mContext, StoreListActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", mContentList.get(position).moid);
					mIntent1.putExtra("apid", mContentList.get(position).apid);
					mIntent1.putExtra("cid", mContentList.get(position).cid);
					mIntent1.putExtra("cst_id", mContentList.get(position).cst_id);
					mIntent1.putExtra("title", title);
					mContext.startActivity(mIntent1);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's three child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
		public TextView sum;
	}

	@Override
	protected void onRestart() {
		// The drawer resyncs each time the activity comes back from being stopped.
		mShoppingCert.syncWeibo();
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a closed drawer lets back leave the activity,
		// with the slide-right animation.
		if(mShoppingCert.isOpened())
		{
			mShoppingCert.close();
		}else
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void updateView() {

		// The drawer view is refreshed only when Utility.isTaiwan() is true.
		if (Utility.isTaiwan()) {
			mShoppingCert.updateView(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_share:
			// The button posts an empty message, and mShowHandler builds and shows the dialog when
			// that message is handled.
			mShowHandler.sendEmptyMessage(0);
			break;

		}

	}
	/**
	 * Every message builds a new full-screen dialog from the explain layout, fills it with the
	 * current mCart_Message, and lets the close image dismiss it.
	 */
	Handler mShowHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			RelativeLayout rl = new RelativeLayout(ShoppingCartActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			
			TextView explain = (TextView)rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView)rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(ShoppingCartActivity.this,R.style.CustomDialogTheme);
			dialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			dialog.show();
				
			explain.setText(mCart_Message);
			
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			
		}
		
	};

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
		
		// Every start sets the sample rate to 100, sets the dispatch period to 1 and tracks the
		// view "Module_14"; activityStop in onStop pairs with activityStart here.
		Tracker tracker = EasyTracker.getTracker();  
		tracker.setSampleRate(100);  
		GAServiceManager.getInstance().setDispatchPeriod(1);
		tracker.trackView("Module_14");  		
	  }

	  @Override
	  public void onStop() {
	    EasyTracker.getInstance().activityStop(this);
	    super.onStop();
	  }

}
