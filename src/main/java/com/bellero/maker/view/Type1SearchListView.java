/*
 * Shows a paged, pull-to-refresh list of articles matching a search, loaded from the server as
 * XML. Construction inflates the layout, attaches the adapter and queues the first
 * ArticleContentEvent on ConnectionService. Each later refresh queues another request carrying the
 * current start offset. Responses arrive in mHandler, which appends the parsed items to
 * mContentList, switches the flipper between its empty and list children, decides whether more
 * pages may be pulled and advances start. ModuleContentAdapter draws mContentList and opens
 * ArticleActivity for a tapped row.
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

public class Type1SearchListView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Hosting context; onClick and row taps cast it to Activity, so this view must live inside an
	 * Activity.
	 */
	Context _context;
	private TextView mTitle;
	private RefreshListView mContent;
	private Button mBack;

	/**
	 * Offset of the next page, kept as a decimal string because it goes straight into
	 * ArticleContentEvent; mHandler adds each response's item count to it.
	 */
	private String start = "0";
	boolean search = false;
	/**
	 * Grows across pages and is never cleared here, so every response adds to what is already
	 * shown.
	 */
	private List<ArticleListContentObject> mContentList = new ArrayList<ArticleListContentObject>();
	ModuleContentAdapter mAdapter;
	String aid = "";
	String moid = "";
	String apid = "";
	String searchText = "";
	private ViewFlipper mFlipper;
	

	/**
	 * Both constructors store the request keys before calling init, because init reads them to
	 * build the first request.
	 */
	public Type1SearchListView(Context context, AttributeSet attrs, String aid,
			String moid, String apid, String search) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		searchText = search;
		init(_context);
	}

	public Type1SearchListView(Context context, String aid, String moid,
			String apid, String search) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		searchText = search;
		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_search_list, this, true);
		// The background image is optional and fetched asynchronously; the default background
		// stays until the callback reports success, and a failed load leaves it unchanged.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context,
					Utility.getAPPLayoutData().inside, new LoadCallback() {
						@Override
						public void result(int resultCode, String url,
								Object result) {
							if (resultCode == LoadCallback.LOAD_SUCCESS) {
								Drawable backgrounddrawable = new BitmapDrawable(
										getResources(), (Bitmap) result);
								setBackgroundDrawable(backgrounddrawable);
							}
						}
					});
		}
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mContent = (RefreshListView) findViewById(R.id.article_list);
		mFlipper = (ViewFlipper) findViewById(R.id.search_flipper);
		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);
		ArticleContentEvent mContentEvent = new ArticleContentEvent(_context,
				aid, moid, apid, start, searchText);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);

		mBack.setOnClickListener(this);
		// Pulling to refresh reuses start, which mHandler has moved past the rows already loaded,
		// so each refresh asks for the following page instead of reloading the first.
		mContent.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ArticleContentEvent mContentEvent = new ArticleContentEvent(
						_context, aid, moid, apid, start, searchText);
				mContentEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mContentEvent);
			}
		});

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only SUCCESS messages are handled; any other status is ignored and the list is left
			// as it was.
			if (msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory mBuilderFactory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder mBuilder = mBuilderFactory
							.newDocumentBuilder();
					// The response body in msg.obj is a String, turned back into UTF-8 bytes for
					// the DOM parser.
					Document mDoc = mBuilder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					Element root = mDoc.getDocumentElement();
					NodeList mList = root.getElementsByTagName("list");

					// Each list element under the root becomes one ArticleListContentObject built
					// from its child nodes.
					for (int i = 0; i < mList.getLength(); i++) {
						Element item = (Element) mList.item(i);
						ArticleListContentObject content = new ArticleListContentObject();
						content.setModuleContentData(item.getChildNodes());
						mContentList.add(content);
					}
					// Child 0 of the flipper is shown only while nothing has been loaded at all;
					// because the list accumulates, an empty later page keeps the list visible.
					if(mContentList.size() == 0) {
						mFlipper.setDisplayedChild(0);
					}else {
						mFlipper.setDisplayedChild(1);
					}

					mContent.onRefreshComplete();

					int mCount = mList.getLength();
					int mPage = 0;
					// The page size comes from the first page element; if it is missing or not a
					// number, the exception is swallowed and mPage stays 0, which keeps refreshing
					// on because no count is below 0.
					try {
						Element ce = (Element) root
								.getElementsByTagName("page").item(0);
						mPage = Integer.valueOf(ce.getFirstChild()
								.getNodeValue());
					} catch (Exception ie) {

					}
					// fewer items than a full page means there is nothing more to load
					if (mCount < mPage) {
						mContent.setRefreshable(false);
					} else {
						mContent.setRefreshable(true);
					}

					// Example: start "0", page 20 and 20 items give start "20" with refreshing
					// still on; a next response of 7 items gives start "27" and, since 7 < 20,
					// turns refreshing off.
					start = Integer.toString(Integer.valueOf(start) + mCount);

				} catch (SAXException e) {
					e.printStackTrace();
					// Of the caught failures, only a parse failure also ends the refresh
					// animation.
					mContent.onRefreshComplete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Also runs after any caught failure, so the list redraws with whatever was
				// appended before the error.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Reads mContentList from the outer view directly; getItem and getItemId return placeholders,
	 * so callers must index mContentList themselves.
	 */
	class ModuleContentAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ModuleContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView, or one that is a plain TextView, is replaced by a freshly
			// inflated row; any other recycled row is expected to carry a ViewHolder tag from an
			// earlier call.
			if (convertView == null || convertView instanceof TextView) {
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
			// The icon is set only for a non-null, non-empty value; otherwise the image view is
			// left as it was.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				holder.img.setPic(mContentList.get(position).icon);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped item's own moid, apid and cid identify the article; aid comes
					// from Utility, not from this view's aid field.
					Intent mIntent1 = new Intent(_context,
							ArticleActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", mContentList.get(position).moid);
					mIntent1.putExtra("apid", mContentList.get(position).apid);
					mIntent1.putExtra("cid", mContentList.get(position).cid);
					mIntent1.putExtra("lat", mContentList.get(position).lat);
					mIntent1.putExtra("lng", mContentList.get(position).lng);
					mIntent1.putExtra("title", mContentList.get(position).title);
					_context.startActivity(mIntent1);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView content;
		PicImageView img;
	}
}
