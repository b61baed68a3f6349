/*
 * Shows a one-time list of article categories fetched as XML; tapping a category opens
 * Article3TopicListActivity. Both constructors store aid, moid and apid, then init inflates the
 * layout, loads the shared background and queues a single GetArticle3TypeEvent. mHandler parses
 * the reply's list elements into typeList and notifies ModuleAdapter, which renders rows with
 * position-dependent backgrounds. There is no paging or refresh; only the back button is handled.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.Article3TopicListActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetArticle3TypeEvent;
import com.bellero.maker.object.Article3TypeObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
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

public class Type1Article3TypeListView extends RelativeLayout implements View.OnClickListener{

	private Context _context;
	
	private Button mBack;
	private TextView mTitle;
	
	private Type1ListView mTypeList;
	private ModuleAdapter mAdapter;
	private List<Article3TypeObject> typeList = new ArrayList<Article3TypeObject>();
	
	boolean isSearch = false;
	
	private String aid = "";
	private String moid = "";
	private String apid = "";
	
	/**
	 * The ids are set before init because init sends the request with them immediately.
	 */
	public Type1Article3TypeListView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1Article3TypeListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	private void init(Context context){
		
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article3_type_list, this, true);
		
		// The background is applied asynchronously and only when the bitmap loads successfully.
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
		mTypeList = (Type1ListView)findViewById(R.id.type_list);
		
		mAdapter = new ModuleAdapter(_context);
		
		// This is the only request the view makes. Any reply that arrives is appended to typeList,
		// which is never cleared.
		GetArticle3TypeEvent mTypeEvent = new GetArticle3TypeEvent(_context, aid, moid, apid);
		mTypeEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTypeEvent);
		mTypeList.setAdapter(mAdapter);
		
		mBack.setOnClickListener(this);
	}
	
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			// Only SUCCESS replies from GetArticle3TypeEvent are handled; other classes and other
			// what values are ignored.
			if(getClassName(msg).equals(GetArticle3TypeEvent.class.getName())){	
				switch (msg.what) {
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Every list element among the root's descendants becomes one category, in
						// document order.
						NodeList nodes = root.getElementsByTagName("list");  
						for (int i = 0; i < nodes.getLength(); i++) {
							Element newsElement = (Element) nodes.item(i);
							Article3TypeObject mTypeObject = new Article3TypeObject();
							mTypeObject.setArticleTypeData(newsElement.getChildNodes());
							typeList.add(mTypeObject);
						}	
						// The adapter is notified only after a full parse, so a parse failure
						// leaves the displayed list unchanged.
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
					
					break;
				}
			}
		}
	};
	/**
	 * Holds a row's background layout, icon and text, and is stored as the row's tag for reuse.
	 */
	class ViewHolder{
		RelativeLayout layout;
		ImageView img;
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
			return typeList.size();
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
			// A recycled TextView has no ViewHolder tag, so a fresh row is inflated instead.
			if(convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_type1_article3_type_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView)convertView.findViewById(R.id.item_module_name);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.list_item_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// In the background choice below, position 0 is tested first. A one-row list therefore
			// gets only the top background, two rows get top and bottom, and rows 1 to size-2 get
			// the middle one.
			holder.content.setText(typeList.get(pos).title);
			// First, last and middle rows get different backgrounds
			if(position == 0)
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_top_bg));
			else if(position == typeList.size()-1)
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_btm_bg));
			else
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
			
			// Opens the topic list for the tapped category, passing its ids and title, aid from
			// Utility.getAID, and lat and lng fixed at "0".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent mIntent = new Intent(_context, Article3TopicListActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", typeList.get(pos).moid);
					mIntent.putExtra("apid", typeList.get(pos).apid);
					mIntent.putExtra("cid", typeList.get(pos).cid);
					mIntent.putExtra("clt_id", typeList.get(pos).clt_id);
					mIntent.putExtra("title", typeList.get(pos).title);
					mIntent.putExtra("lat", "0");
					mIntent.putExtra("lng", "0");
					_context.startActivity(mIntent);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return convertView;
		}
		
	}

	/**
	 * Only btn_back is handled; it finishes the host Activity, so _context must be one.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
