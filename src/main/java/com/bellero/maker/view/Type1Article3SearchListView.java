/*
 * Lists article topics matching a search text and opens the chosen topic in ArticleActivity.
 * Construction inflates the layout, queues a topic request carrying the search text, and wires
 * pull-refresh to request the next batch. mHandler parses each successful XML response into
 * topicList, advances the start offset and flips between an empty-result child and the list child.
 * ModuleAdapter renders topicList and, on tap, starts ArticleActivity with that row's identifiers.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.android.R;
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

public class Type1Article3SearchListView extends RelativeLayout 
									  implements View.OnClickListener{
	
	private Context _context;
	
	private TextView mTitle;
	private TextView text;
	
	private Button mBack;
	
	private RefreshListView mTopicListView;
	/**
	 * Accumulates topics from every response; it is never cleared, so pull-refresh appends to
	 * earlier results.
	 */
	private List<ArticleList3TopicObject> topicList = new ArrayList<ArticleList3TopicObject>();
	private ModuleAdapter mAdapter;
	
	private ViewFlipper mFlipper;
	
	/**
	 * The empty defaults are overwritten by both constructors before init runs.
	 */
	private String aid = "",moid="",apid="",cid="",clt_id="";
	/**
	 * Request offset as a decimal string, advanced by the count of entries parsed from each
	 * response.
	 */
	private String start = "0";
	private String searchText = "";
	boolean search = false;

	public Type1Article3SearchListView(Context context, AttributeSet attrs, 
				                       String aid, String moid, String apid, 
				                       String cid,String clt_id,String search) {
		
		super(context, attrs);
		_context = context;
		
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.searchText = search;
		init(_context);
	}
	
	public Type1Article3SearchListView(Context context,
									   String aid, String moid, 
									   String apid, String cid, 
									   String clt_id, String search) 
	{
		super(context);
		_context = context;
		
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.searchText = search;
		init(_context);
	}
	
	/**
	 * Handles only GetArticle3ListTopicEvent results; other events and failures leave the view
	 * unchanged.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
				if(getClassName(msg).equals(GetArticle3ListTopicEvent.class.getName())){
					if(msg.what == ConnectionEvent.SUCCESS)
					{
						DocumentBuilderFactory factory =
						    DocumentBuilderFactory.newInstance();
						try 
						{
							DocumentBuilder builder = factory.newDocumentBuilder();
						    Document document = builder.parse(new InputSource(
												new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						    
						    
						    Element root = document.getDocumentElement();
						    final NodeList nodes = root.getElementsByTagName("list");
						    // Each "list" element becomes one topic object, added in document
						    // order.
						    for(int i=0;i<nodes.getLength();i++){
						    	Element newsElement = (Element)nodes.item(i);
						    	
						    	ArticleList3TopicObject mTopicObject = new ArticleList3TopicObject();
						    	mTopicObject.setArticleList3TopicData(newsElement.getChildNodes());
						    	
						    	topicList.add(mTopicObject);
						    	
						    }
						    // Child 0 shows while no topics have been collected; since topicList
						    // only grows, once a result arrives child 1 stays shown.
						    if(topicList.size() == 0)
						    	mFlipper.setDisplayedChild(0);
						    else 
						    	mFlipper.setDisplayedChild(1);
						    
						    
						    
						    mTopicListView.onRefreshComplete();
							int mCount = nodes.getLength();
							int mPage = 0;
							// If the first "page" element is missing or not a number, mPage stays
							// 0 and paging remains enabled.
							try{ mPage = Integer.valueOf(
				    					  ((Element)(root.getElementsByTagName("page").
				    					  item(0))).getFirstChild().getNodeValue()
				    						);}catch(Exception e){}
							// Fewer entries than the page value marks the end; e.g. page 20 with 7
							// entries disables pull-refresh.
							if(mCount < mPage) 
								mTopicListView.setRefreshable(false);
							else mTopicListView.setRefreshable(true);
						    
						    // Example: start "20" plus 7 parsed entries becomes "27".
						    start = Integer.toString(Integer.valueOf(start)+mCount);
						} 
						catch(SAXException e){
							// A malformed response still ends the pull-refresh state here.
							mTopicListView.onRefreshComplete();
							e.printStackTrace();}
						 catch (IOException e) {e.printStackTrace();}
						  catch (ParserConfigurationException e) {e.printStackTrace();}
						 // Runs after any outcome of the parse, redrawing from whatever topicList
						 // holds.
						 mAdapter.notifyDataSetChanged();
					} 
				}
				
		}   
	};
	
	
	
	/**
	 * mTitle is assigned in init, so this works on any constructed instance.
	 */
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	
	private void init(Context context) 
	{
		
		_context = context;
		LayoutInflater mInflater = 
		        (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_search_list, this, true);
		
		if(Utility.getAPPLayoutData().inside != null)
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, 
					new LoadCallback(){
		   				public void result(int status ,String path,Object object){
		   					if(status == LOAD_SUCCESS)
		   					{
		   						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap)object);
		   						Type1Article3SearchListView.this.setBackgroundDrawable(drawable);
		   					}
		  				}   
		  		});
		
		
		
		mTitle = (TextView)findViewById(R.id.module_2_title_name);		
		mBack = (Button)findViewById(R.id.btn_back);
		mTopicListView = (RefreshListView)findViewById(R.id.article_list);
		mFlipper = (ViewFlipper)findViewById(R.id.search_flipper);
		
		mAdapter = new ModuleAdapter(_context);
		
		// This event takes apid before moid, unlike the comment list event; the refresh request
		// below uses the same order.
		GetArticle3ListTopicEvent mTopicEvent = 
				new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start,searchText);
		mTopicEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTopicEvent);
		
		mTopicListView.setAdapter(mAdapter);
		
		mTopicListView.setonRefreshListener(new RefreshListView.OnRefreshListener(){
	    	 @Override
	         public void onRefresh() 
	    	 {
	    	     GetArticle3ListTopicEvent mTopicEvent = 
	    				new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start,searchText);
	    		mTopicEvent.setHandler(mHandler);
	    		ConnectionService.getInstance().addAction(mTopicEvent);
	          
	         }
	    });

		mBack.setOnClickListener(this);
	}
	

	public void onClick(View v) 
	{
		if(v.getId() == R.id.btn_back)
		{
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
						  									R.anim.push_right_out);
		}
		
	}
	
	
	class ModuleAdapter extends BaseAdapter 
	{
		Context mContext; 
		LayoutInflater mInflater; 
		
		public ModuleAdapter(Context c)
		{
			mContext = c; 
			mInflater  = LayoutInflater.from(c);
		}
		@Override
		public int getCount() 
		{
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
		public View getView(final int pos, View convertView, ViewGroup parent) 
		{
			
			ViewHolder holder;
			
		    // A TextView offered for reuse carries no holder, so a full item row is inflated
		    // instead.
		    if( (convertView == null) || (convertView instanceof TextView) )
		    {
		    	convertView = mInflater.inflate(R.layout.view_type1_article3_topic_list_item, null);
		    	holder = new ViewHolder();
		    	holder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
		    	holder.content = (TextView)convertView.findViewById(R.id.item_module_name);
		    	convertView.setTag(holder);
		    }
		    else
		    {
		    	holder = (ViewHolder) convertView.getTag();
		    }
		    
			holder.content.setText(topicList.get(pos).title);
			// Both null and empty icons clear the image, so a recycled row never keeps the
			// previous topic's picture.
			if(topicList.get(pos).icon != null && 
					!(topicList.get(pos).icon.equals("")))
			{
				holder.img.setPic(topicList.get(pos).icon);
			}
			else
			{
				holder.img.setNullPic();
				holder.img.setImageView(null);
			}
			
			
			
			// The listener is attached on every bind and captures pos, so a recycled row opens the
			// topic it currently shows.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					Intent mIntent1 = new Intent(_context,ArticleActivity.class);						    		
			
			    	// aid comes from Utility.getAID(), not from the row or this view's aid field;
			    	// the other ids and title come from the tapped topic.
			    	mIntent1.putExtra("aid", Utility.getAID());
			    	mIntent1.putExtra("moid", topicList.get(pos).moid);
			    	mIntent1.putExtra("apid", topicList.get(pos).apid);
			    	mIntent1.putExtra("cid", topicList.get(pos).cid);
			    	mIntent1.putExtra("clt_id", topicList.get(pos).clt_id);
			    	mIntent1.putExtra("cl_id",topicList.get(pos).cl_id);
			    	mIntent1.putExtra("title", topicList.get(pos).title);
			    		
			    	_context.startActivity(mIntent1);
			    	((Activity)_context).overridePendingTransition(R.anim.push_left_in,
								  							   	   R.anim.push_left_out);
				}
				
			});
			
			return convertView;
		}
	
	}
	
	
		
   /**
    * Holds the row's icon and title views on the row's tag for reuse.
    */
   class ViewHolder{
		 PicImageView img;
		 TextView content;
   }
	
			
	
}
