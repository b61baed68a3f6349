/*
 * Shows the comment thread for one article topic and lets a logged-in user post a new comment.
 * Construction inflates the layout, starts an async background image load and queues a list
 * request. Every list, refresh and post request reports back through mHttpHandler. A list response
 * parses XML "list" elements into mList, which ReplyAdapter renders, and advances the shared start
 * offset so the next pull-refresh fetches the following batch. A successful post resets that
 * offset and flags addReply, so the next list response replaces mList instead of appending to it.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.facebook.widget.ProfilePictureView;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddArticle3TopicCommentEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetArticle3CommentListEvent;
import com.bellero.maker.object.Article3ListTopicCommentObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1Article3CommentListView extends RelativeLayout 
	   implements View.OnClickListener{
	    
	private Button mBack;
	private Button mLogout;
	private Button mComment;
	private TextView mTitle;
	private RefreshListView mListView;
	private EditText mEdit;
	
	/**
	 * Set only after a successful post; the next list response clears mList once and resets this
	 * flag, so the reloaded thread is not appended after the old rows.
	 */
	private boolean addReply = false;
	
	private ReplyAdapter mReplyAdapter;
	
	/**
	 * Holds every comment received so far in response order, and ReplyAdapter reads it directly.
	 * Entries are appended per list response and only cleared through the addReply path.
	 */
	private List<Article3ListTopicCommentObject> mList = new ArrayList<Article3ListTopicCommentObject>();
	
	private String aid,moid,apid,cid,cl_id;
	private String pageCount;
	/**
	 * Offset sent with each list request, kept as a decimal string. It is advanced by the number
	 * of entries parsed, and reset to "0" after a post.
	 */
	private String start = "0";
	
	
	private Context _context;
	private RelativeLayout mNoReply;
	private FacebookLoginReplyView view_login;
	

	public Type1Article3CommentListView(Context context, AttributeSet attrs,
		     String aid, String moid, String apid, String cid, String cl_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.cl_id = cl_id;
	    init(_context);
	}
	public Type1Article3CommentListView(Context context,String aid, String moid, 
	 		String apid, String cid, String cl_id) {
		super(context);
		 _context = context;
		 
		 this.aid = aid;
		 this.moid = moid;
		 this.apid = apid;
		 this.cid = cid;
		 this.cl_id = cl_id;
		 
		 init(_context);
	}
	
	/**
	 * Delegates to the login panel; view_login is assigned in init, which both constructors call,
	 * so it is set once construction returns.
	 */
	public void updateView()
    {
            view_login.updateView();
    }
	
	
	private void init(Context context) 
	{
	    _context = context;
	    LayoutInflater mInflater = 
	        (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mInflater.inflate(R.layout.view_type1_reply_list, this, true);
	   
	    // The background image loads asynchronously and is applied only when the callback reports
	    // LOAD_SUCCESS; on failure the inflated layout's background stays.
	    if(Utility.getAPPLayoutData().inside != null)
	    	ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, 
					new LoadCallback(){
		   				public void result(int status ,String path,Object object){
		   					if(status == LOAD_SUCCESS)
		   					{
		   						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
		   						Type1Article3CommentListView.this.setBackgroundDrawable(drawable);
		   					}
		  				}   
		  		});
	    
	    // First page request, sent with start still at "0"; its result is handled by mHttpHandler
	    // like every later request.
	    GetArticle3CommentListEvent mReplyEvent = 
	            new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
	    mReplyEvent.setHandler(mHttpHandler);
	    ConnectionService.getInstance().addAction(mReplyEvent);
	    
	    mTitle = (TextView)findViewById(R.id.module_2_title_name);
	    mBack = (Button)findViewById(R.id.btn_back);
	    mListView = (RefreshListView)findViewById(R.id.reply_list);
	    view_login = (FacebookLoginReplyView)findViewById(R.id.facebook);
	    
	    mNoReply = (RelativeLayout)findViewById(R.id.no_reply_layout);
	    mEdit = (EditText)view_login.findViewById(R.id.edit_comment);
	    mComment = (Button)view_login.findViewById(R.id.facebook_comment);
	    
	    

	    
	    mReplyAdapter = new ReplyAdapter(context);
	    mListView.setAdapter(mReplyAdapter);
	    mListView.setDivider(null);
	    // Each pull reuses the current start, so with start at "10" the next batch begins at
	    // offset 10 and is appended to mList.
	    mListView.setonRefreshListener(new RefreshListView.OnRefreshListener(){
	    	 @Override
	         public void onRefresh() 
	    	 {
	    		 GetArticle3CommentListEvent mMessageEvent = 
	    			 new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
	    		    mMessageEvent.setHandler(mHttpHandler);
	    		    ConnectionService.getInstance().addAction(mMessageEvent);
	         }
	    });
	    
	    
	    mBack.setOnClickListener(this);
	    mComment.setOnClickListener(this);
	    // The button with id btn_refresh acts as logout here; the login panel's update handler
	    // below shows it only while the panel reports STATUS_LOGIN.
	    mLogout = (Button)findViewById(R.id.btn_refresh);
	    mLogout.setOnClickListener(this);
	    view_login.setUpdateListener(new Handler(){
	    	@Override
	    	public void dispatchMessage(Message msg) {
	    		mLogout.setVisibility(msg.what == FacebookLoginReplyView.STATUS_LOGIN ? VISIBLE : GONE);
	    	}
	    });
	}
	
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btn_back)
		{
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
						  									R.anim.push_right_out);
		}
		else if(v.getId() == R.id.btn_refresh)
			view_login.logout();
		else if(v.getId() == R.id.facebook_comment)
		{
			// Empty input sends nothing; otherwise the text is URL-encoded as UTF-8 before it goes
			// into the event.
			if(mEdit.getText().length() > 0)
			{
				try 
				{
					String message = 
							URLEncoder.encode(mEdit.getText().toString(), "utf-8");
					
					AddArticle3TopicCommentEvent replyEvent = 
							new AddArticle3TopicCommentEvent(_context, aid, 
							                      Utility.getWMID(), 
												  apid, moid, cid, 
												  cl_id, 
												  message);
				
				     replyEvent.setHandler(mHttpHandler);
				     ConnectionService.getInstance().addAction(replyEvent);
				
				} 
				catch (UnsupportedEncodingException e)
				{
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					e.printStackTrace();
				}
				
				
			}
		}
	}
	
	
	
	/**
	 * Routes responses by the class name of the event that produced them, so one handler serves
	 * list and post requests alike.
	 */
	EventHandler mHttpHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) 
		{
			if(getClassName(msg).equals(GetArticle3CommentListEvent.class.getName()))
			{
				if(msg.what == ConnectionEvent.SUCCESS)
				{
					// Clearing before parsing makes a post-triggered reload replace the thread
					// rather than duplicate it.
					if(addReply == true)
					{
						if(!mList.isEmpty())
							mList.clear();
						  
					   addReply = false;
					}
					DocumentBuilderFactory factory =
					    DocumentBuilderFactory.newInstance();
					try 
					{
						DocumentBuilder builder = factory.newDocumentBuilder();
					    Document document = builder.parse(new InputSource(
											new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					    Element root = document.getDocumentElement();
					    // Each "list" element becomes one comment object, kept in document order.
					    final NodeList nodes = root.getElementsByTagName("list");
						    
						    
						for(int i=0;i<nodes.getLength();i++){
							Element contentElement = (Element)nodes.item(i);
								    	
							Article3ListTopicCommentObject contentObject = new Article3ListTopicCommentObject();
					    	contentObject.setArticle3ListTopicCommentData(contentElement.getChildNodes());
							mList.add(contentObject);
						    
						}
						mListView.onRefreshComplete();
						int mPage = 0;
						int mCount = nodes.getLength();
						// Any failure to read the first "page" element's text leaves mPage at 0;
						// since mCount is never negative, refresh then stays enabled.
						try{ mPage = Integer.valueOf(
			    					  ((Element)(root.getElementsByTagName("page").
			    					  item(0))).getFirstChild().getNodeValue()
			    						);}catch(Exception e){}
						// Fewer entries than the page value disables further pull-refresh; e.g.
						// page 10 with 4 entries received stops paging, 10 of 10 keeps it on.
						if(mCount < mPage) 
							mListView.setRefreshable(false);
						else mListView.setRefreshable(true);
					    // Example: start "0" with 10 entries becomes "10", and the next response
					    // of 5 makes it "15".
					    start = Integer.toString(Integer.valueOf(start)+mCount);
					} 
					catch(SAXException e){
						e.printStackTrace();}
					 catch (IOException e) {e.printStackTrace();}
						 catch (ParserConfigurationException e) {e.printStackTrace();}
						    // Runs even after a parse exception, so the list redraws with whatever
						    // mList already holds; the empty-state layout is only hidden here,
						    // never shown again in this class.
						    mReplyAdapter.notifyDataSetChanged();
						    if(mList.size() != 0)
						    	mNoReply.setVisibility(View.GONE);
						    
					
				}
				super.dispatchMessage(msg);
			}
			else if(getClassName(msg).equals(AddArticle3TopicCommentEvent.class.getName()))
			{
				if(msg.what == ConnectionEvent.SUCCESS)
				{
				
					// The flag is set and start reset before the reload is queued, so the response
					// that follows clears mList and starts from offset 0.
					mEdit.setText("");
					// Stores true under key "refresh" in the private "refresh" preferences; this
					// class only writes it.
					_context.getSharedPreferences("refresh", Context.MODE_PRIVATE)
					        .edit().putBoolean("refresh", true).commit();
					    
					 addReply = true;	
					 start = "0";
					     	    
					 GetArticle3CommentListEvent mReplyEvent = 
				            new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
				     mReplyEvent.setHandler(mHttpHandler);
				     ConnectionService.getInstance().addAction(mReplyEvent);
								 
				}
			}
		}
		
	};
	
	
	
	/**
	 * Rows are read straight from mList by position; getItem and getItemId carry no data.
	 */
	class ReplyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public ReplyAdapter(Context context){
			mInflater  = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;			
			// A TextView passed in for reuse is not an item layout with a holder tag, so a fresh
			// row is inflated instead.
			if( ( convertView == null ) || ( convertView instanceof TextView) )
			{
				convertView = mInflater.inflate(R.layout.view_type1_reply_item, null);
				holder = new ViewHolder();
				holder.userPic = (ProfilePictureView) convertView.findViewById(R.id.reply_user_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView.findViewById(R.id.reply_user_time);
				
				convertView.setTag(holder);
			}
			else
			{
				holder  = (ViewHolder) convertView.getTag();
			}
			
			Article3ListTopicCommentObject mReplyData = mList.get(position);
			holder.userName.setText(mReplyData.user_name);
			holder.content.setText(mReplyData.user_memo);
			holder.time.setText(mReplyData.user_time);
			
			
			// The Facebook user id is the first path segment of the profile picture URL
			String tmp = mReplyData.user_icon.replaceFirst("^https?://graph\\.facebook\\.com/", "");
			String userID = tmp.equals(mReplyData.user_icon) ? null : tmp.split("/")[0];
			
			holder.userPic.setProfileId(userID);
			
			return convertView;
		}
	}
	
	
	/**
	 * Caches the row's child views on the row's tag so reused rows skip findViewById.
	 */
	public class ViewHolder {
		
		ProfilePictureView userPic;
		TextView userName;
		TextView content;
		TextView time;
    }
	
	
	
}
