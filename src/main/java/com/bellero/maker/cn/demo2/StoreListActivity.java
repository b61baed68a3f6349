/*
 * Shows a store's goods in a pull-to-refresh list, two products per row, and opens a product
 * screen when either cell is tapped. onCreate reads the ids from the launching Intent and queues
 * two requests on ConnectionService, one for the cart message and one for the first page of the
 * store list; mHttpHandler answers both. The handler parses each XML reply, appends every "list"
 * element to mContentList, advances start_count by the reply's count and turns refreshing on or
 * off, so each refresh asks for the next offset. The message button posts to mShowHandler, which
 * shows the last cart message in a dialog.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetShoppingCartInfoEvent;
import com.bellero.maker.connection.event.GetStoreListEvent;
import com.bellero.maker.object.StoreListObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.RefreshListView;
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

public class StoreListActivity extends AppMakerFacebookActivity implements View.OnClickListener{
	
	StoreListAdapter mStoreListAdapter;
	RefreshListView mylistview;
	private Button mBack;
	private Button mMessage;
	private TextView mTitle;
	ShoppingCertSlidingDrawer mShoppingCert;
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cst_id;
	private String title;
	/**
	 * Text of the first message element from the last GetShoppingCartInfoEvent reply; it stays
	 * empty until that reply arrives, so a dialog opened earlier shows empty text.
	 */
	private String mCart_Message= "";
	
	/**
	 * Offset passed to GetStoreListEvent: it starts at 0 and grows by each reply's count, so a
	 * refresh asks for items after those already shown.
	 */
	String start_count = "0"; //首頁
	
	/**
	 * Every product received so far, in arrival order; the adapter pairs entries 2n and 2n+1 into
	 * row n.
	 */
	ArrayList<StoreListObject> mContentList = new ArrayList<StoreListObject>();;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cert);
		
		// Any of these may be null if the caller left the extra out; they are passed unchanged to
		// the requests and to the cart drawer.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		title = getIntent().getStringExtra("title");
		
		mTitle = (TextView)findViewById(R.id.album_title_name);
        mTitle.setText(title);
        
        // The layout's inside image loads asynchronously and becomes the window background only on
        // LOAD_SUCCESS; otherwise the theme background stays.
        if(Utility.getAPPLayoutData().inside != null){
             ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {
                   	
                   	@Override
                   	public void result(int status, String id, Object obj) {
                   		
                   		if (status == LOAD_SUCCESS) {  
                            Drawable drawable =new BitmapDrawable(getResources(), (Bitmap)obj);  
                            StoreListActivity.this.getWindow().setBackgroundDrawable(drawable);
                   		}
                   	}
    		});
        }
		
		
		mylistview = (RefreshListView)findViewById(R.id.test_list);
		mylistview.setDivider(null);
		
		mBack = (Button)findViewById(R.id.btn_back);
        mMessage = (Button)findViewById(R.id.btn_share);
        mMessage.setOnClickListener(this);
        mBack.setOnClickListener(this);
		
		// The drawer gets moid, apid and cid here, before onRestart or updateView can call
		// syncWeibo or updateView on it.
		mShoppingCert = (ShoppingCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		mShoppingCert.setCID(moid, apid, cid);
		
		// This request uses the global AID from Utility, not the aid extra; mHttpHandler stores
		// its reply in mCart_Message.
		GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(this,Utility.getAID(), cid, moid, apid);
		mCartMessageEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mCartMessageEvent);
		
		// First page, requested with start_count still at 0; the reply fills mContentList and
		// advances start_count.
		GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(this, aid, moid, apid, cid, cst_id, start_count);
		mGetStoreListEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetStoreListEvent);
		
		mStoreListAdapter = new StoreListAdapter(this);
        mylistview.setAdapter(mStoreListAdapter);
        // A refresh reuses the current start_count, so after the first reply it fetches the items
        // that follow those already loaded and appends them.
        mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				GetStoreListEvent mGetStoreListEvent = new GetStoreListEvent(StoreListActivity.this, aid, moid, apid, cid, cst_id, start_count);
				mGetStoreListEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetStoreListEvent);
				
			}
		});
	}
	
	@Override
    protected void onRestart() {
		// Re-syncs the cart drawer before the activity comes back to the foreground.
		mShoppingCert.syncWeibo();
		super.onRestart();
	}
	
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Same slide-right transition as the back button in onClick.
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
	@Override
	protected void updateView() {
		mShoppingCert.updateView(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_share: // show the shopping cart message dialog
			mShowHandler.sendEmptyMessage(0);
			
			break;

		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Lays out mContentList as rows of two cells. It reads the outer list directly, so any change
	 * to that list needs a notifyDataSetChanged call to show.
	 */
	class StoreListAdapter extends BaseAdapter {

		LayoutInflater mInflater;  
		Context mContext;
		
		public StoreListAdapter(Context context) { // constructor
			mContext = context; 
			mInflater = LayoutInflater.from(context);  
		}

		// two items per row
		@Override
		public int getCount() {
			// The sum rounds up: 5 products give 5/2 + 5%2 = 2 + 1 = 3 rows, and the last row has
			// only a left cell.
			return (mContentList.size()/2)+(mContentList.size()%2);
		}

		/**
		 * Rows have no single backing object, so item and id lookups return fixed values.
		 */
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
	        
			ViewHolder holder;
			final int pos;
        	// A recycled view is reused unless it is a TextView; otherwise a row is inflated fresh
        	// and its ViewHolder cached in the view's tag.
        	if (convertView == null || (convertView instanceof TextView ) ) {
        		convertView = mInflater.inflate(R.layout.view_storelist_list_item, null);
        		holder = new ViewHolder();
        		
        		holder.item1 = (RelativeLayout)convertView.findViewById(R.id.item_module1);
        		holder.img1 = (PicImageView)convertView.findViewById(R.id.item_module_icon1);
        		holder.title1 = (RelativeLayout)convertView.findViewById(R.id.item_module_title_1);
        		holder.content1 = (TextView)convertView.findViewById(R.id.item_module_name1);
        		holder.price1 = (TextView)convertView.findViewById(R.id.item_module_price1);
        		holder.item2 = (RelativeLayout)convertView.findViewById(R.id.item_module2);
        		holder.img2 = (PicImageView)convertView.findViewById(R.id.item_module_icon2);
        		holder.title2 = (RelativeLayout)convertView.findViewById(R.id.item_module_title_2);
        		holder.content2 = (TextView)convertView.findViewById(R.id.item_module_name2);
        		holder.price2 = (TextView)convertView.findViewById(R.id.item_module_price2);
        		
        		convertView.setTag(holder);
        	}
        	else{
        		
        		holder = (ViewHolder) convertView.getTag();
        	}
        	
        	// The left cell shows entry 2*position; for example, row 1 shows entries 2 and 3.
        	pos = position*2;
        	holder.content1.setText(mContentList.get(pos).title);
        	
        	// A null or empty icon clears the image instead of loading one, so a recycled cell
        	// does not keep the previous product's picture.
        	if(mContentList.get(pos).icon != null && !(mContentList.get(pos).icon).equals("")){
        		holder.img1.setPic(mContentList.get(pos).icon);
        	}else{
        		holder.img1.setNullPic();
        		holder.img1.setImageView(null);
        	}
        	holder.price1.setText(mContentList.get(pos).price);
        	// Reset to the normal color because a recycled row may still carry the clicked color.
        	holder.title1.setBackgroundResource(R.color.order_item_bg);
        	final ViewHolder holder1 = holder;
        	// The listener captures the final pos, so it opens the product this row showed when it
        	// was bound and passes that product's ids plus the store title.
        	holder.item1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					holder1.title1.setBackgroundResource(R.color.order_item_click_bg);
					Intent mIntent = new Intent(mContext,CommodityActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", mContentList.get(pos).moid);
					mIntent.putExtra("apid", mContentList.get(pos).apid);
					mIntent.putExtra("cid", mContentList.get(pos).cid);
					mIntent.putExtra("cst_id", mContentList.get(pos).cst_id);
					mIntent.putExtra("sg_id", mContentList.get(pos).sg_id);
					mIntent.putExtra("title", title);
					mContext.startActivity(mIntent);
			 	    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 	   
				}
			});
        	
        	// Right cell index: with 5 products, row 2 gives pos_2 = 5, which is out of range, so
        	// the right cell is hidden.
        	final int pos_2 = position*2+1;
        	
        	if(pos_2<mContentList.size()){
        		holder.item2.setVisibility(View.VISIBLE);
        		holder.content2.setText(mContentList.get(pos_2).title);
            	
            	if(mContentList.get(pos_2).icon != null && !(mContentList.get(pos_2).icon).equals("")){
            		holder.img2.setPic(mContentList.get(pos_2).icon);
            	}else{
            		holder.img2.setNullPic();
            		holder.img2.setImageView(null);
            	}
            	holder.price2.setText(mContentList.get(pos_2).price);
            	holder.title2.setBackgroundResource(R.color.order_item_bg);
            	
            	
    			holder.item2.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					
    					holder1.title2.setBackgroundResource(R.color.order_item_click_bg);
		 				Intent mIntent = new Intent(mContext,CommodityActivity.class);
		 				mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", mContentList.get(pos_2).moid);
						mIntent.putExtra("apid", mContentList.get(pos_2).apid);
						mIntent.putExtra("cid", mContentList.get(pos_2).cid);
						mIntent.putExtra("cst_id", mContentList.get(pos_2).cst_id);
						mIntent.putExtra("sg_id", mContentList.get(pos_2).sg_id);
						mIntent.putExtra("title", title);
		 				mContext.startActivity(mIntent);
		 			    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    				}
    			});
        	}
        	else{
        		// INVISIBLE hides the cell but keeps its space in the row.
        		holder.item2.setVisibility(View.INVISIBLE);
        	}

	        return convertView;
	     }
	}
	
	/**
	 * Caches the views of a two-cell row so a reused row skips the findViewById lookups.
	 */
	class ViewHolder{
		
		RelativeLayout item1, item2, title1, title2;
		PicImageView img1, img2;
		TextView content1, content2, price1, price2;
		
	}
	
	@Override
	protected void onResume() {
		// Rebinds every visible row on return, which also resets a tapped cell's background to
		// order_item_bg.
		mStoreListAdapter.notifyDataSetChanged();
		// Registers this activity with ConnectionService each time it comes to the front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	/**
	 * Receives the replies to both queued events and tells them apart by event class name; each
	 * reply body is an XML string in msg.obj, parsed as UTF-8.
	 */
	EventHandler mHttpHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetStoreListEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					 
					// Each list element is one product; its child nodes fill a StoreListObject,
					// which goes after those already loaded.
					NodeList nodes = root.getElementsByTagName("list");
					
					for (int i = 0; i < nodes.getLength(); i++) {
						Element contentElement = (Element)nodes.item(i);
						StoreListObject contentObject = new StoreListObject();
						contentObject.setModuleContentData(contentElement.getChildNodes());
						mContentList.add(contentObject);
						BelleRoLog.e("count: "+nodes.getLength());
					}
					mStoreListAdapter.notifyDataSetChanged();
					
					// The refresh state ends before count and page are read.
					mylistview.onRefreshComplete();
					
					// When count is below page, for example count 7 and page 10, refreshing is
					// turned off; when count equals or exceeds page it stays on.
					int mCount = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
					int mPage = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
					
					if(mCount<mPage){
						mylistview.setRefreshable(false);
					}
					else{
						mylistview.setRefreshable(true);
					}
					// From 0, a reply with count 10 makes the next refresh start at 10.
					start_count = String.valueOf(Integer.parseInt(start_count) + mCount);
					
				}catch(SAXException e){
					e.printStackTrace();
					mylistview.onRefreshComplete();
				}catch(IOException e){
					e.printStackTrace();
				}catch(ParserConfigurationException e){
					e.printStackTrace();
				}
			}
			else if(getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())){
					
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					 
					// Only the first message element is kept; with none, mCart_Message keeps its
					// previous value.
					NodeList nodes = root.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if(nodes.getLength()>0){
						Element contentElement = (Element)nodes.item(0);
						
						BelleRoLog.e("message: "+contentElement.getFirstChild().getNodeValue());
						mCart_Message = contentElement.getFirstChild().getNodeValue();
					}
				}catch(SAXException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(ParserConfigurationException e){
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * Each message builds and shows a new dialog; the text comes from mCart_Message as it stands
	 * at that moment.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final RelativeLayout rl = new RelativeLayout(StoreListActivity.this);
            LayoutInflater mInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.view_booking_explain, rl, true);
            final TextView explain = (TextView)rl.findViewById(R.id.booking_explain);
            ImageView close = (ImageView)rl.findViewById(R.id.close);
            // A full-size dialog in CustomDialogTheme holds the inflated layout; the close image
            // dismisses it.
            final Dialog dialog = new Dialog(StoreListActivity.this, R.style.CustomDialogTheme);  
	        dialog.setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        dialog.show();
	        explain.setText(mCart_Message);
	        close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					
				}
			});
		}
	};
	

}
