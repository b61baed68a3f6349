/*
 * Shows a scrolling list of article entries loaded page by page from the connection service, plus
 * a title bar with back and search buttons. The constructors store three request identifiers and
 * call init, which inflates the layout, wires the controls and queues the first
 * ArticleContentEvent. Each reply reaches mHandler, which parses the XML, appends entries to
 * mContentList and advances the start offset. The next pull-to-refresh request then reuses that
 * offset. ModuleContentAdapter renders mContentList and opens ArticleActivity for a tapped row,
 * and the search field opens SearchListActivity with the URL-encoded query.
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
import com.bellero.maker.cn.demo2.ArticleActivity;
import com.bellero.maker.cn.demo2.SearchListActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ArticleContentEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.object.ArticleListContentObject;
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

public class Type1ArticleListView extends RelativeLayout implements View.OnClickListener {
	private TextView mTitle;
	private Button mBack,mSearch;
	ModuleContentAdapter mAdapter;
	private RefreshListView mContent;
	private EditText mSearchEdit;
	Context _context;
	/**
	 * These three identifiers are sent unchanged with every list request and every search intent.
	 */
	String aid = "";
	String moid = "";
	String apid = "";
	private String pageCount;
	/**
	 * Paging offset kept as a decimal string: it starts at "0", is sent with each request and
	 * grows by the item count of each parsed reply.
	 */
	private String start = "0";
	boolean isSearch = false;
	/**
	 * Shared between the response handler, which only appends to it, and the adapter, which reads
	 * it for counts and rows, so earlier pages stay listed.
	 */
	private List<ArticleListContentObject> mContentList = new ArrayList();

	/**
	 * The fields are assigned before init because init immediately queues a request built from
	 * aid, moid and apid.
	 */
	public Type1ArticleListView(Context context, String aid, String moid, String apid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(this._context);
	}

	public Type1ArticleListView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(this._context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article_list, this, true);
		
		// The background image loads asynchronously and is applied only when the callback reports
		// LOAD_SUCCESS; otherwise the layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int errorId, String localPath, Object obj) {
					if (errorId == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) obj);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSearch = (Button) findViewById(R.id.btn_share);
		mContent = (RefreshListView) findViewById(R.id.article_list);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);

		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);
		// The first request always uses the initial offset "0", and its reply is delivered to
		// mHandler.
		ArticleContentEvent mContentEvent = new ArticleContentEvent(_context, aid, moid, apid,
				start, null);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否是“GO”键
				if (actionId == EditorInfo.IME_ACTION_GO) {
					try {
						Intent mIntent = new Intent(_context,
								SearchListActivity.class);
						mIntent.putExtra("aid", aid);
						mIntent.putExtra("moid", moid);
						mIntent.putExtra("apid", apid);
						// The query is URL-encoded as UTF-8 before being passed on; if that
						// throws, no activity starts and the field stays open.
						String search = URLEncoder.encode(v.getText().toString(), "utf-8");
						mIntent.putExtra("search", search);
						_context.startActivity(mIntent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						mSearchEdit.setVisibility(View.GONE);
						mSearchEdit.setText("");
						mSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
						isSearch = false;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				// Returning false leaves the editor action unconsumed, even after a search was
				// launched.
				return false;
			}
		});
		
		// A refresh sends the current start, which mHandler has already advanced, so each pull
		// fetches the next page rather than reloading the first.
		mContent.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ArticleContentEvent mContentEvent = new ArticleContentEvent(_context, aid, moid, apid,
						start, null);
				mContentEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mContentEvent);
			}
			
		});

	}

	@Override
	public void onClick(View paramView) {
		// Back finishes the hosting activity, which requires _context to be an Activity.
		if (paramView.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (paramView.getId() == R.id.btn_share) {
			// isSearch tracks whether the search field is showing. Each press of the search button
			// toggles it and shows or hides the keyboard.
			if (isSearch == false) {
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			} else {
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch= false;
			}
		}
	}

	class ModuleContentAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled TextView carries no ViewHolder tag, so it is replaced by a freshly
			// inflated row instead of being reused.
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(
						R.layout.view_type1_article_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(mContentList.get(position).title);
			// The icon is set only for a non-null, non-empty value, so a recycled row without one
			// keeps the previous row's image.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				holder.img.setPic(mContentList.get(position).icon);
			}
			// A new listener is attached on every bind and captures this position, so a reused row
			// always opens the entry it currently shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(_context,
							ArticleActivity.class);
					// The aid extra comes from Utility rather than this view's aid field, while
					// moid and apid come from the tapped entry.
					mIntent.putExtra("aid", Utility.getAID());
					mIntent.putExtra("moid", mContentList.get(position).moid);
					mIntent.putExtra("apid", mContentList.get(position).apid);
					mIntent.putExtra("cid", mContentList.get(position).cid);
					mIntent.putExtra("lat", mContentList.get(position).lat);
					mIntent.putExtra("lng", mContentList.get(position).lng);
					mIntent.putExtra("title", mContentList.get(position).title);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		PicImageView img;
		TextView content;
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only ConnectionEvent.SUCCESS is handled; all other messages are ignored.
			if (msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc;

					// The reply body in msg.obj is treated as a String and re-encoded as UTF-8
					// bytes for the DOM parser.
					doc = builder.parse(new InputSource(new ByteArrayInputStream(
							((String) msg.obj).getBytes("utf-8"))));
					Element root = doc.getDocumentElement();
					
					// Every list element anywhere under the root becomes one
					// ArticleListContentObject, appended in document order.
					NodeList list = root.getElementsByTagName("list");
					for (int i = 0; i < list.getLength(); i++) {
						Element article = (Element) list.item(i);
						ArticleListContentObject data = new ArticleListContentObject();
						data.setModuleContentData(article.getChildNodes());
						mContentList.add(data);
					}
					
					// Runs when parsing succeeds; a parse error completes the refresh indicator in
					// its catch below. The adapter is notified either way.
					mContent.onRefreshComplete();
					int mCount = list.getLength();
					int mPage = 0;
					try {
						// Reads the number in the first page element; if that element is missing
						// or not an integer, the exception is swallowed and mPage stays 0.
						mPage = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
					}catch(Exception e) {
						
					}
					// Example: 7 list items with a page value of 10 gives 7 < 10, so refreshing is
					// disabled; 10 items, or a page value of 0, keeps it enabled.
					if(mCount < mPage) {
						mContent.setRefreshable(false);
					}else {
						mContent.setRefreshable(true);
					}
					// Example: start "20" and 10 parsed items give "30", which the next refresh
					// request sends.
					start = Integer.toString(Integer.valueOf(start) + mCount);

				} catch (SAXException e) {
					e.printStackTrace();
					mContent.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				// Runs after success and after every caught parse exception, so the list redraws
				// from whatever mContentList now holds.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
