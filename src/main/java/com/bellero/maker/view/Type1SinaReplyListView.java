/*
 * Shows a paged list of replies to one item and lets a user signed in with Weibo post a new reply.
 * init inflates the layout and queues a ReplyContentEvent at offset start. mHttpHandler parses
 * each XML reply page into mList, advances start and refreshes ReplyAdapter, which reads mList
 * directly. Pull-to-refresh asks for the next page from the current start, so pages are appended.
 * After a successful AddReplyEvent, addReply is set and start is reset to "0", so the next page
 * replaces the list. Completing Weibo authorization shows the comment controls and sends the
 * user's profile to the server on a background thread.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddReplyEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.ReplyContentEvent;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
import com.bellero.maker.object.ReplyContentObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Compound view that answers its own button clicks; the login, logout, comment box and send button
 * are shown or hidden together as the Weibo session changes.
 */
public class Type1SinaReplyListView extends RelativeLayout implements View.OnClickListener{
	private Context 		_context;
	private TextView 		mTitle;
	private Button			mBack;
	private Button			mLogout;
	private RefreshListView mListView;
	private RelativeLayout  mNoReply;
	private EditText		mEdit;
	private Button			mComment;
	private Button 			mLogin;
	
	// set after a reply is posted so the next loaded page replaces the list
	private boolean addReply = false;
	
	/**
	 * Filled only by mHttpHandler and read in place by ReplyAdapter, so the adapter must be
	 * notified after every change.
	 */
	private List<ReplyContentObject> mList = new ArrayList<ReplyContentObject>();
	
	private ReplyAdapter mReplyAdapter;
	
	/**
	 * Offset sent with every reply request, kept as a string; after a page of 20 items parsed from
	 * "0" it becomes "20".
	 */
	private String		start = "0";
	private String		pageCount;
	
	/**
	 * These four ids are passed unchanged into every reply request and reply post.
	 */
	private String aid;
	private String apid;
	private String moid;
	private String cid;
	/**
	 * The ids are stored before init because init sends the first request with them.
	 */
	public Type1SinaReplyListView(Context context, AttributeSet attrs, String aid ,String moid ,String apid ,String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}
	
	public Type1SinaReplyListView(Context context,String aid ,String moid ,String apid ,String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}
	
	private void init(Context context)
	{
		_context = context;
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_type1_sina_reply_list, this, true);
		
		// The background image loads asynchronously and is applied only when loading succeeds;
		// otherwise the layout's own background stays.
		if(Utility.getAPPLayoutData().inside != null ){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int result, String URL, Object bmp) {
					if (result == LOAD_SUCCESS){
						Drawable d = new BitmapDrawable(getResources(),(Bitmap) bmp);
						setBackgroundDrawable(d);
					}
				}
			});
		}
		// The first page is requested with start still "0".
		ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context,aid,apid,moid,cid,start); 
		mReplyEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mReplyEvent);
		
		mTitle			= (TextView)findViewById(R.id.module_2_title_name);
		mBack			= (Button)findViewById(R.id.btn_back);
		mLogout		= (Button)findViewById(R.id.btn_refresh);
		mListView		= (RefreshListView)findViewById(R.id.reply_list);
		mNoReply		= (RelativeLayout)findViewById(R.id.no_reply_layout);
		mEdit			= (EditText)findViewById(R.id.edit_comment);
		mComment		= (Button)findViewById(R.id.sina_comment);
		mLogin			= (Button)findViewById(R.id.sina_login);
		
		mReplyAdapter = new ReplyAdapter(context);
		mListView.setAdapter(mReplyAdapter);
		mListView.setDivider(null);
		
		// Each pull reuses the current start, so the server returns the page after what is already
		// shown.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				ReplyContentEvent mReplyEvent = new ReplyContentEvent( _context ,aid, apid, moid, cid, start);
				mReplyEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mReplyEvent);
			}
			
		});
		
		mBack.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		
		// Posting stays hidden until authorize reports completion in syncWeibo.
		mEdit.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);
		
		// With a valid session, authorize runs again at once so its completion callback reveals
		// the comment controls.
		if(Weibo.getInstance().isSessionValid()){
			syncWeibo();
			mLogout.setVisibility(View.VISIBLE);
		}else{
			mLogout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs Weibo authorization with the host context cast to Activity, so this view must be hosted
	 * by an Activity; only the no-argument onComplete reacts.
	 */
	private void syncWeibo()
	{
		Weibo.getInstance().authorize((Activity)_context, new WeiboDialogListener(){
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete() {
				mEdit.setVisibility(View.VISIBLE);
				mComment.setVisibility(View.VISIBLE);
				mLogin.setVisibility(View.GONE);
				mLogout.setVisibility(View.VISIBLE);
				// The profile request runs on a new thread; its result is sent on through
				// ConnectionService and never touches views.
				new Thread(){
					@Override
					public void run() {
						Weibo.getInstance().GetMyself((Activity)_context, new AsyncWeiboRunner.RequestListenerWeibo(){

							@Override
							public void onComplete(String response) {
								try {
									JSONObject json=new JSONObject(response);
									
									String gender;
									
									// The profile gender maps to a code: "f" gives "2", "m" gives
									// "1", anything else gives "0".
									if(json.getString("gender").equals("f")){
									
										gender = "2";
									}else if(json.getString("gender").equals("m")){
										
										gender = "1";
									}else{
										
										gender = "0";
									}
									
									String userName = json.getString("name");
									// The display name is URL-encoded as UTF-8 before it is placed
									// in the event.
									userName = URLEncoder.encode(userName, "utf-8");
									String userID = json.getString("id");
									String userIcon = json.getString("profile_image_url");
									// No handler is set on this event, so its result never reaches
									// mHttpHandler.
									UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context, Utility.getAID(), Utility.getWMID(), userID, userName, gender, null , userIcon);
									ConnectionService.getInstance().addAction(fbEvent);
									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(WeiboException e) {
							}

							@Override
							public void onIOException(IOException e) {
							}
	
						});
					}
				}.start();
			}

			@Override
			public void onComplete(Bundle values) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onWeiboException(WeiboException e) {
			}
		});
	}
	
	/**
	 * Caches one row's child views, stored as the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
        TextView        userName;
        TextView        content;
        TextView        time;
        PicImageView    userPic;
    }
	
	@Override
	public void onClick(View v) {
		// Back closes the host Activity and plays a slide-out-right transition.
		if(v.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if(v.getId() == R.id.btn_refresh){
			// weibo logout
			new Thread() {		
				@Override
				public void run() {			
					// Logout runs off the UI thread; on success it clears cookies and the access
					// token, then switches the controls back through runOnUiThread.
					Weibo.getInstance().Logout((Activity)_context, new AsyncWeiboRunner.RequestListenerWeibo(){

						@Override
						public void onComplete(String response) {
								com.weibo.net.Utility.clearCookies(_context);
								Weibo.getInstance().setAccessToken(null);
								((Activity)_context).runOnUiThread( new Runnable(){

									@Override
									public void run() {
										mEdit.setVisibility(View.GONE);
										mComment.setVisibility(View.GONE);
										mLogin.setVisibility(View.VISIBLE);
										mLogout.setVisibility(View.GONE);
									}
									
								});
						}

						@Override
						public void onError(WeiboException e) {
						}

						@Override
						public void onIOException(IOException e) {
						}
						
					});
				}
			}.start();
		}
		else if(v.getId() == R.id.sina_comment){
			// Empty input is ignored; the text is URL-encoded as UTF-8 before posting, and an
			// encoding failure only prints a stack trace.
			if(mEdit.getText().length() > 0){
				
				try {
					String reply =  URLEncoder.encode(mEdit.getText().toString(), "utf-8");
					AddReplyEvent mAddReply = new AddReplyEvent(_context, aid, Utility.getWMID(), apid, moid, cid, reply);
					mAddReply.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mAddReply);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		else if(v.getId() == R.id.sina_login){
			syncWeibo();
		}
	}
	
	/**
	 * Row count always equals mList's size.
	 */
	class ReplyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Callers cannot use the item or id; rows are built only from mList by position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A TextView handed back for reuse has no ViewHolder tag, so a fresh row is inflated
			// instead.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_sina_reply_item, null);
				holder = new ViewHolder();
				holder.userPic = (PicImageView) convertView.findViewById(R.id.reply_user_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView.findViewById(R.id.reply_user_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ReplyContentObject mReplyData = mList.get(position);
			holder.userName.setText(mReplyData.user_name);
			holder.content.setText(mReplyData.user_memo);
			holder.time.setText(mReplyData.user_time);
			holder.userPic.setPic(mReplyData.user_icon);	
			
			return convertView;
		}
	}
	
	/**
	 * Receives the results of both reply loading and reply posting, told apart by event class
	 * name.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ReplyContentEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS){
					// The first successful page after a post replaces the old list and clears the
					// flag.
					if(addReply){
						
						if(!mList.isEmpty())
							mList.clear();
						
						addReply = false;
					}
					
					
		    	 	DocumentBuilderFactory 	dbf; 
		    		DocumentBuilder 		db;
		    		Document 				doc = null; 
		    		Element 				rootEl;
		    		dbf = DocumentBuilderFactory.newInstance(); 
		    		try {
		    			db = dbf.newDocumentBuilder();
		    			// The response body in msg.obj is a string, read back as UTF-8 XML.
		    			doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
		    			rootEl = doc.getDocumentElement(); 
		    			
		    			// Each "list" element becomes one ReplyContentObject appended in document
		    			// order.
		    			NodeList list_channel = rootEl.getElementsByTagName("list");
		    			
		    			for(int i = 0 ; i < list_channel.getLength() ; i++)
		    			{
		    				Element item = (Element)list_channel.item(i);
		    				ReplyContentObject mData = new ReplyContentObject();
		    				mData.setReplyContentData(item.getChildNodes());
		    				mList.add(mData);
		    			}
		    			
		    			mListView.onRefreshComplete();
		    			
						
		    			// totalCount comes from the text of the first "page" element; any failure
		    			// leaves it at 0.
		    			int totalCount = 0;
		    			int count = list_channel.getLength();
		    			
		    			try{
		    				NodeList status = rootEl.getElementsByTagName("page");
		    				Element item = (Element)status.item(0);
		    				totalCount = Integer.valueOf(item.getFirstChild().getNodeValue());
		    			}catch(Exception e){}
		    			// With 10 items and a page value of 25, pulling is switched off; with 10
		    			// and a page value of 0, it stays on.
		    			if( count < totalCount){
		    				mListView.setRefreshable(false);
		    			}else{
		    				mListView.setRefreshable(true);
		    			}
		    			
						// For example, start "20" plus 10 parsed items gives "30" for the next
						// request.
						start = Integer.toString(Integer.valueOf(start)+count);
					} catch (SAXException e) {
						mListView.onRefreshComplete();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					// The adapter is notified even when parsing failed, since the list may already
					// have been cleared.
					mReplyAdapter.notifyDataSetChanged();
					
					// The no-reply panel is only ever hidden here, never shown again.
					if(mList.size() != 0)
						mNoReply.setVisibility(View.GONE);
				}
				// The base handler is called only for reply-list messages, whether they succeed or
				// fail.
				super.dispatchMessage(msg);
			}
			else if (getClassName(msg).equals(AddReplyEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS){
					mEdit.setText("");
					
					// Sets the "refresh" flag in the "refresh" preferences so other screens can
					// tell that a reply was added.
					_context.getSharedPreferences("refresh", Context.MODE_PRIVATE).edit().putBoolean("refresh", true).commit();
					
					
					// Together these make the reload start at offset 0 and replace the shown list
					// instead of appending to it.
					addReply = true;
					start = "0";
					
					ReplyContentEvent mReplyEvent = new ReplyContentEvent( _context ,aid, apid, moid, cid, start); 
					mReplyEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mReplyEvent);

				}
			}
		}
	};
}
