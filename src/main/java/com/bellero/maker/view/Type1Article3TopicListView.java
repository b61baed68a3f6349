/*
 * Shows a paged list of topics fetched as XML, and opens either a search screen or an article
 * screen from it. Both constructors store five ids and call init, which inflates the layout,
 * queues a GetArticle3ListTopicEvent from offset start and wires the listeners. mHandler parses
 * each reply's list elements into topicList, advances start by the number received and turns
 * further refreshes on or off. Because topicList is never cleared, each refresh appends the next
 * page. ModuleAdapter renders topicList, and isSearch tracks whether the search box is open.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.Article3SearchActivity;
import com.bellero.maker.cn.demo2.ArticleActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetArticle3ListTopicEvent;
import com.bellero.maker.object.ArticleList3TopicObject;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1Article3TopicListView extends RelativeLayout implements View.OnClickListener{

	private Context _context;
	
	private Button mBack;
	private Button mSearch;
	private EditText mSearchEdit;
	private TextView mTitle;
	
	private RefreshListView mTopicListView;
	private ModuleAdapter mAdapter;
	private List<ArticleList3TopicObject> topicList = new ArrayList<ArticleList3TopicObject>();
	
	/**
	 * True while the search box is visible. It is set by the first btn_share click and cleared by
	 * a second click or by submitting a search.
	 */
	boolean isSearch = false;
	
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	
	/**
	 * Decimal string offset sent with every topic request. It starts at "0" and grows by the item
	 * count of each successful reply, so "0" followed by a reply of 10 items becomes "10".
	 */
	private String start = "0";
	
	/**
	 * The ids are assigned before init because init sends the first request with them straight
	 * away.
	 */
	public Type1Article3TopicListView(Context context, AttributeSet attrs, String aid, String moid, String apid, String cid, String clt_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		init(_context);
	}

	public Type1Article3TopicListView(Context context, String aid, String moid, String apid, String cid, String clt_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		init(_context);
	}
	
	/**
	 * Relies on mTitle, which init assigns, so this works on any constructed instance.
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	private void init(Context context){
		
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article3_topic_list, this, true);
		
		// The background image loads asynchronously and replaces the background only on
		// LOAD_SUCCESS; otherwise the layout's own background stays.
		if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int status, String id, Object object) {
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mBack = (Button)findViewById(R.id.btn_back);
		mSearch = (Button)findViewById(R.id.btn_share);
		mTopicListView = (RefreshListView)findViewById(R.id.topic_list);
		mSearchEdit = (EditText)findViewById(R.id.search_edit);
		
		mAdapter = new ModuleAdapter(_context);
		
		// Requests the first page from offset "0"; the reply is handled by mHandler.
		GetArticle3ListTopicEvent mTopicEvent = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, null);
		mTopicEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTopicEvent);
		
		mTopicListView.setAdapter(mAdapter);
		mTopicListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Uses the current start, so after the first page this asks for the items that
				// follow, and the handler appends them to the list already shown.
				GetArticle3ListTopicEvent mTopicEvent = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, null);
				mTopicEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mTopicEvent);
			}
		});
		
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action launches a search. Returning false for every action leaves
				// the default editor handling in place.
				if(actionId == EditorInfo.IME_ACTION_GO){
					try {
						
						Intent mIntent1 = new Intent(_context, Article3SearchActivity.class);
						mIntent1.putExtra("aid", aid);
						mIntent1.putExtra("moid", moid);
						mIntent1.putExtra("apid", apid);
						mIntent1.putExtra("cid", cid);
						mIntent1.putExtra("clt_id", clt_id);
						
						// The query is URL-encoded as UTF-8 before it is passed, so "a b" arrives
						// as "a+b"; the search screen receives the encoded form.
						String search = URLEncoder.encode(v.getText().toString(), "utf-8");

						
						mIntent1.putExtra("search", search);
						_context.startActivity(mIntent1);
						((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// After launching, the box is closed the same way as a second btn_share
						// click, and isSearch is reset so the next click reopens it.
						mSearchEdit.setVisibility(View.GONE);
						mSearchEdit.setText("");
						mSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) _context.getSystemService(Service.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
						isSearch = false;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				return false;
			}
		});
	}
	
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			// Replies from other event classes are ignored, and so is any what value other than
			// SUCCESS.
			if(getClassName(msg).equals(GetArticle3ListTopicEvent.class.getName())){	
				switch (msg.what) {
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// getElementsByTagName searches all descendants, so every list element at
						// any depth becomes one topic.
						NodeList nodes = root.getElementsByTagName("list");  
						for (int i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							ArticleList3TopicObject mTopicObject = new ArticleList3TopicObject();
							mTopicObject.setArticleList3TopicData(newsElement.getChildNodes());
							topicList.add(mTopicObject);
						}	
						
						// Ends the refresh indicator once the items are added; the SAXException
						// branch also does this.
						mTopicListView.onRefreshComplete();
						int mCount = nodes.getLength();
						int mPage = 0;
						
						try{
							// page comes from the text of the first page element. If it is missing
							// or not a number, mPage stays 0.
							mPage = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
							
						}
						// Fewer items than page marks the last page and disables refreshing. With
						// page 10 and 7 items it turns off; with mPage 0, mCount is never below
						// it, so refreshing stays on.
						if(mCount < mPage)
							mTopicListView.setRefreshable(false);
						else
							mTopicListView.setRefreshable(true);
						
						// Worked example: start "10" plus 7 parsed items gives "17".
						start =  Integer.toString(Integer.valueOf(start) + mCount);
										
					} catch (SAXException e) {
						mTopicListView.onRefreshComplete();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
					// Runs after every parse outcome, so items added before a failure are still
					// shown.
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	/**
	 * Caches a row's image and text views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		PicImageView img;
		TextView content;
	}
	
	class ModuleAdapter extends BaseAdapter{
		
		Context mContext;
		LayoutInflater mInflater;
		
		public ModuleAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return topicList.size();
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
			// A recycled TextView carries no ViewHolder tag, so it is replaced by a newly inflated
			// row rather than cast.
			if(convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_type1_article3_topic_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView)convertView.findViewById(R.id.item_module_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.content.setText(topicList.get(pos).title);
			// A null or empty icon clears the image, so a recycled row does not keep the previous
			// row's picture.
			if(topicList.get(pos).icon != null && !topicList.get(pos).icon.equals("")){
				holder.img.setPic(topicList.get(pos).icon);
			}else{
				holder.img.setNullPic();
				holder.img.setImageView(null);
			}
			// The listener is set again on every bind and captures pos, so a tap opens the topic
			// now in that row. aid comes from Utility.getAID, not this view's field.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(_context, ArticleActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", topicList.get(pos).moid);
					mIntent.putExtra("apid", topicList.get(pos).apid);
					mIntent.putExtra("cid", topicList.get(pos).cid);
					mIntent.putExtra("clt_id", topicList.get(pos).clt_id);
					mIntent.putExtra("cl_id", topicList.get(pos).cl_id);
					mIntent.putExtra("title", topicList.get(pos).title);
					_context.startActivity(mIntent);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return convertView;
		}
		
	}

	/**
	 * _context must be an Activity, since both branches and the search launch cast it. btn_share
	 * acts as the search toggle.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(view.getId() == R.id.btn_share){
			if(!isSearch){
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			}else{
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch = false;
			}
		}
	}
}
