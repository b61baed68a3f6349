/*
 * Shows one commodity from the server and lets the user order it, with Facebook login when
 * Utility.isTaiwan() is true and Weibo otherwise. onCreate reads the ids from the intent and
 * queues a GetShoppingCartInfoEvent and a GetCommodtityEvent on ConnectionService. Both replies
 * come back through mHttpHandler, which parses the XML and either fills the views or stores the
 * cart message. Pressing buy gets the logged-in user's id and queues an AddOrderEvent. With no
 * session, isBuyClick is set, and the order is placed later by updateView (Facebook) or by a Weibo
 * completion callback once login finishes.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddOrderEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetCommodtityEvent;
import com.bellero.maker.connection.event.GetShoppingCartInfoEvent;
import com.bellero.maker.object.CommodityObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.FacebookLoginView;
import com.bellero.maker.view.ShoppingCertSlidingDrawer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommodityActivity extends AppMakerFacebookActivity implements View.OnClickListener{
	/**
	 * Callback handed to the cart drawer. The implementation in onCreate shows the Weibo user bar,
	 * fetches the current Weibo user and places the order if a buy was pending.
	 */
	public interface IRefreshWeiboCallback{
		public void onRefreshView();
	}
	/**
	 * Copied from the launching intent in onCreate. Every AddOrderEvent is built from these ids,
	 * the drawer and commodity request use them, and title fills the header.
	 */
	private String aid,moid,apid,cid,cst_id,sg_id,title;
	Context mContext;
	
	// set when buy is pressed before login, so the order is placed once login completes
	boolean isBuyClick;
	
	private TextView mTitle;
	private Button mBack,mMessage;
	
	ShoppingCertSlidingDrawer mShoppingCert;	
	FacebookLoginView view_login;
	
	PicImageView view_pic;
	TextView view_title,view_price;	
	WebView view_web;
	Button view_buy;
	Spinner view_spinner;
	
	RelativeLayout mSinaLayout;
	Button mLogout;
	PicImageView mUserIcon;
	TextView mUserName;	
	
	/**
	 * Quantity sent with each order. The spinner maps position 0 to 1, and the value falls back to
	 * 1 when nothing is selected.
	 */
	int buy_count = 1;
	/**
	 * Text of the message element from the cart-info reply, shown by mShowHandler's dialog. It
	 * stays empty until that reply arrives, and also when the reply has no message element.
	 */
	private String mCart_Message = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so the anonymous listeners and worker threads can use the activity as a Context or
		// cast it back to Activity.
		mContext = this;
		setContentView(R.layout.activity_commodity);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		sg_id = getIntent().getStringExtra("sg_id");
		title = getIntent().getStringExtra("title");
		
		mTitle = (TextView)findViewById(R.id.album_title_name);
		mTitle.setText(title);
		
		mShoppingCert = (ShoppingCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		// The drawer gets the same moid, apid and cid as the commodity request, so both refer to
		// the same item.
		mShoppingCert.setCID(moid,apid,cid);
		mShoppingCert.setRefeshCallback(new IRefreshWeiboCallback() {
			@Override
			public void onRefreshView() {
				// The fetch runs on a new thread, and the icon and name are posted back through
				// runOnUiThread because the Weibo callback may not run on the UI thread.
				mSinaLayout.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
						Weibo.getInstance().GetMyself(CommodityActivity.this,new AsyncWeiboRunner.RequestListenerWeibo() {
							@Override
							public void onIOException(IOException arg0) {
							}							
							@Override
							public void onError(WeiboException arg0) {
							}							
							@Override
							public void onComplete(String jsonObject) {
								try {
									
									JSONObject mJsonObject = new JSONObject(jsonObject);
									if(mJsonObject.getString("gender").equals("f")){
										
									}else if(mJsonObject.getString("gender").equals("m")){
										
									}
									final String userName = mJsonObject.getString("name");
									final String userID = mJsonObject.getString("id");
									final String userIcon = mJsonObject.getString("profile_image_url");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mUserIcon.setPic(userIcon);
											mUserName.setText(userName);
										}
									});
									// Clearing the flag first means one pending buy yields one
									// order, sent with the Weibo id just fetched as the user id.
									if(isBuyClick){
										isBuyClick = false;
										AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,aid,Utility.getWMID(),userID,apid,moid,cid,cst_id,sg_id,String.valueOf(buy_count));
										mAddOrderEvent.setHandler(mHttpHandler);
										ConnectionService.getInstance().addAction(mAddOrderEvent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}.start();
			}
		});
		
		if(Utility.getAPPLayoutData().inside != null){
			String bg = Utility.getAPPLayoutData().inside;
			int index = bg.lastIndexOf("/files");
			// substring(index+1) drops everything up to and including the slash before files: a
			// value ending in /a/files/bg.png passes files/bg.png. If /files is absent,
			// lastIndexOf gives -1 and the whole string is passed.
			ImageLoader.getPicBitmap(this, bg.substring(index+1), new LoadCallback(){
				@Override
				public void result(int error_code, String url, Object obj) {
					// Only a successful load replaces the window background; any other error code
					// leaves the theme background in place.
					if(error_code == LoadCallback.LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(
					            getResources(),
					            (Bitmap) obj);
						((Activity)mContext).getWindow().setBackgroundDrawable(drawable);
					}
				}});
		}
		
		view_pic = (PicImageView)findViewById(R.id.commodity_module_pic);
		view_title = (TextView)findViewById(R.id.commodity_module_name);
		view_price = (TextView)findViewById(R.id.commodity_module_price);
		view_web = (WebView)findViewById(R.id.commodity_module_webview);
		view_buy = (Button)findViewById(R.id.commodity_module_buy);
		view_spinner = (Spinner)findViewById(R.id.commodity_module_count_spinner);
		view_login = (FacebookLoginView)findViewById(R.id.facebook);
		
		mBack = (Button)findViewById(R.id.btn_back);
		mMessage = (Button)findViewById(R.id.btn_share);
		
		mSinaLayout = (RelativeLayout)findViewById(R.id.sina_layout);
		mLogout = (Button)findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView)findViewById(R.id.sina_pic);
		mUserName = (TextView)findViewById(R.id.sina_name);	
		
		mLogout.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		view_buy.setOnClickListener(this);
		view_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				// Spinner entries are built as 1..count, so position 0 means a quantity of 1.
				buy_count = position+1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				buy_count = 1;
			}});
		
		// The superclass onCreate runs only after every view field and listener has been bound.
		super.onCreate(savedInstanceState);
		
    	// This reply only fills mCart_Message for the share dialog. It uses the app-wide
    	// Utility.getAID() rather than the intent's aid.
    	GetShoppingCartInfoEvent mCartMessageEvent = new GetShoppingCartInfoEvent(mContext,Utility.getAID(),cid,moid,apid);
    	mCartMessageEvent.setHandler(mHttpHandler);
    	ConnectionService.getInstance().addAction(mCartMessageEvent);		
		
		// Both requests answer through mHttpHandler, which tells them apart by event class name.
		// Each reply writes separate state, so their arrival order does not matter.
		GetCommodtityEvent mGetCommodtityEvent = new GetCommodtityEvent(this,aid,moid,apid,cid,cst_id,sg_id);
        mGetCommodtityEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetCommodtityEvent);		

		// In Facebook mode the login view is visible only while logged in, and the listener keeps
		// that in step with later login and logout messages. The Weibo bar stays hidden.
		if(Utility.isTaiwan()){
			if(view_login.isLogin()){
				view_login.setVisibility(View.VISIBLE);
			}else{
				view_login.setVisibility(View.GONE);
			}

			view_login.setUpdateListener(new Handler(){
				public void dispatchMessage(android.os.Message msg) {
					if(msg.what == FacebookLoginView.STATUS_LOGIN){
						view_login.setVisibility(View.VISIBLE);
					}else{
						view_login.setVisibility(View.GONE);
					}
					super.dispatchMessage(msg);
				};
			});
			mSinaLayout.setVisibility(View.GONE);
		}
		else{
			view_login.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
			// An existing Weibo session goes through syncWeibo at start so the user bar and cart
			// drawer get filled.
			if(Weibo.getInstance().isSessionValid()){
				syncWeibo();
			}
			// Outside Facebook mode the buy button gets its label from code instead of from the
			// layout.
			view_buy.setText("加入购物车");
		}
		
	}
	/**
	 * Authorizes with Weibo. On the no-argument onComplete it shows the user bar, fetches the user
	 * on a new thread, fills the icon and name, re-syncs the drawer and places a pending order.
	 * The Bundle onComplete, error and cancel callbacks do nothing, so after them isBuyClick stays
	 * set.
	 */
	private void syncWeibo(){
		Weibo.getInstance().authorize(CommodityActivity.this, new WeiboDialogListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
			}				
			@Override
			public void onError(DialogError arg0) {
			}				
			@Override
			public void onComplete(Bundle arg0) {
			}				
			@Override
			public void onCancel() {
			}				
			@Override
			public void onComplete() {
				mSinaLayout.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
						Weibo.getInstance().GetMyself(CommodityActivity.this,new AsyncWeiboRunner.RequestListenerWeibo() {
							@Override
							public void onIOException(IOException arg0) {
							}							
							@Override
							public void onError(WeiboException arg0) {
							}							
							@Override
							public void onComplete(String jsonObject) {
								try {
									
									JSONObject mJsonObject = new JSONObject(jsonObject);
									if(mJsonObject.getString("gender").equals("f")){
										
									}else if(mJsonObject.getString("gender").equals("m")){
										
									}
									final String userName = mJsonObject.getString("name");
									final String userID = mJsonObject.getString("id");
									final String userIcon = mJsonObject.getString("profile_image_url");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mUserIcon.setPic(userIcon);
											mUserName.setText(userName);
										}
									});
									// The drawer is re-synced once a Weibo user is known, before
									// any pending order is queued.
									mShoppingCert.syncWeibo();
									if(isBuyClick){
										isBuyClick = false;
										AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,aid,Utility.getWMID(),userID,apid,moid,cid,cst_id,sg_id,String.valueOf(buy_count));
										mAddOrderEvent.setHandler(mHttpHandler);
										ConnectionService.getInstance().addAction(mAddOrderEvent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}.start();
			}});	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			// Called after finish so the slide-right animation plays as the screen closes.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_share:
			// Shows the dialog built by mShowHandler with the current mCart_Message.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.sina_logout:
			new Thread(){
				public void run() {
					Weibo.getInstance().Logout((Activity)mContext, new AsyncWeiboRunner.RequestListenerWeibo(){
						@Override
						public void onComplete(String arg0) {
							// Cookies and the access token are cleared off the UI thread. The bar
							// is then hidden and the drawer re-synced on the UI thread.
							com.weibo.net.Utility.clearCookies(mContext);
							Weibo.getInstance().setAccessToken(null);
							((Activity)mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mSinaLayout.setVisibility(View.GONE);
									mShoppingCert.syncWeibo();
								}
							});
						}
						@Override
						public void onIOException(IOException arg0) {
						}					
						@Override
						public void onError(WeiboException arg0) {
						}});
				};
			}
			.start();
			break;
		case R.id.commodity_module_buy:
			if(Utility.isTaiwan()){
				// With an open Facebook session, a /me request supplies the user id for the order.
				// Otherwise the buy is remembered and onClickLogin is called, and updateView
				// places the order once a session is open.
				final Session session = Session.getActiveSession();		
				if (session != null && session.isOpened()) {
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Ignore responses for a session that is no longer active
							if (session == Session.getActiveSession()) {
								// A null user queues no order and leaves isBuyClick untouched.
								if (user != null) {
									AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,aid,Utility.getWMID(),user.getId(),apid,moid,cid,cst_id,sg_id,String.valueOf(buy_count));
									mAddOrderEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(mAddOrderEvent);
								}
							}
						}
					});
								
					Request.executeBatchAsync(request);
				} else {
					isBuyClick = true;
					onClickLogin();
				}
			}
			else{
				// With a valid Weibo session, the user id is fetched on a new thread and the order
				// is queued directly. Otherwise syncWeibo's completion callback places it.
				if(Weibo.getInstance().isSessionValid()){
					new Thread(){
						@Override
						public void run() {
							Weibo.getInstance().GetMyself(CommodityActivity.this,new AsyncWeiboRunner.RequestListenerWeibo() {
								@Override
								public void onIOException(IOException arg0) {
								}							
								@Override
								public void onError(WeiboException arg0) {
								}							
								@Override
								public void onComplete(String jsonObject) {
									try {
										
										JSONObject mJsonObject = new JSONObject(jsonObject);
										final String userID = mJsonObject.getString("id");
										AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,aid,Utility.getWMID(),userID,apid,moid,cid,cst_id,sg_id,String.valueOf(buy_count));
										mAddOrderEvent.setHandler(mHttpHandler);
										ConnectionService.getInstance().addAction(mAddOrderEvent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}.start();
				}else{
					isBuyClick = true;
					syncWeibo();				
				}
			}
			break;
		}
	}
	/**
	 * Receives ConnectionService replies as XML strings in msg.obj and routes them by the sending
	 * event's class name. Each branch builds a new DOM parser over the string's UTF-8 bytes, and
	 * parse failures are only printed.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetCommodtityEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
		    	try{
		    		builder = factory.newDocumentBuilder();
		    		Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
		    		Element root = document.getDocumentElement();
		    		NodeList entries = root.getElementsByTagName("get_module_content");		    		
		    		// Only the first get_module_content element is read.
		    		Element get_module_content = (Element) entries.item(0);
		    		CommodityObject mData = new CommodityObject();
		    		mData.setModuleContentData(get_module_content.getChildNodes());
		    		// The stock count sizes the quantity spinner: a count of 3 gives entries 1, 2
		    		// and 3, and a count of 0 gives an empty list.
		    		int count = Integer.valueOf(mData.count);
		    		String[] str = new String[count];
		    		for(int i=0;i<count;i++)
		    			str[i] = String.valueOf(i+1);
		    		
		    		ArrayAdapter<String> adater = new ArrayAdapter<String>(CommodityActivity.this,android.R.layout.simple_spinner_item,str);
		    		adater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    		
		    		view_spinner.setAdapter(adater);
		    		
		    		view_pic.setPic(mData.icon);
		    		view_title.setText(mData.title);
		    		view_price.setText(mData.price);
		    		// The intro HTML is wrapped in a minimal page and loaded with the API URL as
		    		// base, so relative links and images resolve against that URL.
		    		view_web.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+mData.intro+"</body></html>", "text/html", "utf-8", null);

		    		
		    	} catch (SAXException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (ParserConfigurationException e) {
		    		e.printStackTrace();
		    	} 
				
			}else if(getClassName(msg).equals(AddOrderEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
		    	try{
		    		builder = factory.newDocumentBuilder();
		    		Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
		    		Element root = document.getDocumentElement();
		    		NodeList entries = root.getElementsByTagName("message");		    		
		    		// If a message element is present, its text is toasted and logged. Then
		    		// Facebook mode runs updateView, and Weibo mode re-syncs the drawer.
		    		if(entries.getLength()>0){
		    			Element messageElement = (Element) entries.item(0);
			    		Toast.makeText(CommodityActivity.this, messageElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
			    		BelleRoLog.e("messages: "+messageElement.getFirstChild().getNodeValue());
		    		}
		    		
		    		if(Utility.isTaiwan()){
		    			updateView();
		    		}else{
		    			mShoppingCert.syncWeibo();
		    		}
		    	} catch (SAXException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (ParserConfigurationException e) {
		    		e.printStackTrace();
		    	} 
				
			}else if(getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
		    	try{
		    		builder = factory.newDocumentBuilder();
		    		Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
		    		Element root = document.getDocumentElement();
		    		NodeList entries = root.getElementsByTagName("message");		    		
		    		BelleRoLog.e("in: ");
		    		// Only the first message element's text is kept. Without one, mCart_Message
		    		// keeps its earlier value.
		    		if(entries.getLength()>0){
		    			Element messageElement = (Element) entries.item(0);
		    			BelleRoLog.e("message: "+messageElement.getFirstChild().getNodeValue());
		    			mCart_Message = messageElement.getFirstChild().getNodeValue();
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
	};	
	/**
	 * Created with the activity, so it handles messages on that thread. It builds a full-size
	 * dialog from view_booking_explain and closes it when the close image is tapped.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(CommodityActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );					
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			
			TextView explain = (TextView)rl.findViewById(R.id.booking_explain);				
			ImageView close = (ImageView)rl.findViewById(R.id.close);
			
			final Dialog dialog = new Dialog(CommodityActivity.this, R.style.CustomDialogTheme);
			dialog.setContentView(rl,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)); 
			dialog.show();

    		// Reads mCart_Message when the dialog is shown, so the text is empty if the cart reply
    		// has not yet arrived.
    		explain.setText(mCart_Message);			
			close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});	        		
		}
	}; 
	@Override
	protected void updateView() {
	    if(Utility.isTaiwan()){
			view_login.updateView();
	    
			mShoppingCert.updateView(this);
			
			final Session session = Session.getActiveSession();
			
			if(isBuyClick){
				if (session != null && session.isOpened()) {
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Ignore responses for a session that is no longer active
							if (session == Session.getActiveSession()) {
								if (user != null) {
									AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,aid,Utility.getWMID(),user.getId(),apid,moid,cid,cst_id,sg_id,String.valueOf(buy_count));
									mAddOrderEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(mAddOrderEvent);
								}
							}
						}
					});
								
					Request.executeBatchAsync(request);
				} else {
					Toast.makeText(this, "必須登入fb", Toast.LENGTH_SHORT).show();
				}
				isBuyClick = false;					
			}	
			super.updateView();
	    }
	}
	@Override
	protected void onResume() {
		// Registers this activity with ConnectionService each time it resumes, before the
		// superclass resume runs.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same slide-right exit animation as the back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
