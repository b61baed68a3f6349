/*
 * Shows an album as a grid of thumbnails loaded from a server reply. init inflates the layout, may
 * load a background image, attaches an empty adapter, then queues an AlbumContentEvent whose reply
 * reaches mHandler. The handler parses the XML into three parallel lists (item objects, image
 * sources and titles) plus a column count, then refreshes the grid. Tapping a cell starts
 * ImageActivity with both lists and the tapped index. The context is cast to Activity for display
 * metrics, finishing and transitions, so it must be one.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.ImageActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AlbumContentEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.object.AlbumImageObject;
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

public class Type1AlbumView extends RelativeLayout {
	private TextView mTitle; // 相簿標題
	private GridView mAlbum; // 相簿
	private MyImgAdapter mAdapter;
	private Button mBack; // 返回
	private ProgressBar mProgress;

	/**
	 * Column count from the reply's cols element; getView divides cell sizes by it.
	 */
	private int mCols;
	private int mWidth;

	Context _context;
	private String aid;
	private String moid;
	private String apid;

	/**
	 * Backs the adapter; its order matches mList and mTitleList, so a grid position indexes all
	 * three.
	 */
	private List<AlbumImageObject> mContentList = new ArrayList<AlbumImageObject>();
	
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<String> mTitleList = new ArrayList<String>();

	public Type1AlbumView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;

		this.aid = aid;
		this.moid = moid;
		this.apid = apid;

		init(_context);
	}

	public Type1AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;

		init(_context);
	}

	public void setTitle(String value) {
		mTitle.setText(value);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_album, this, true);

		// The background is set only if layout data names an image, and only later, when the load
		// succeeds.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				public void result(int _status, String _data, Object object) {
					if (_status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mAlbum = (GridView) findViewById(R.id.album_gallery);
		mBack = (Button) findViewById(R.id.btn_back);
		mProgress = (ProgressBar) findViewById(R.id.album_progress);
		// default set
		mAdapter = new MyImgAdapter(context);
		// The adapter starts empty, with a count of zero, until the handler fills mContentList.
		mAlbum.setAdapter(mAdapter);

		// get screen width
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;

		// create album event
		AlbumContentEvent mContentEvent = new AlbumContentEvent(_context, aid, moid, apid);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
			
	}

	// album content handler
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Only a SUCCESS message is handled; any other leaves the progress bar visible and the
			// grid empty.
			if (msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					// The reply string in msg.obj is turned into UTF-8 bytes and parsed into a
					// DOM.
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
							.getBytes("utf-8"))));
					Element element = document.getDocumentElement();
					// Matches list elements at any depth in document order; each one becomes one
					// grid cell.
					NodeList mNodeList = element.getElementsByTagName("list");
					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element item = (Element) mNodeList.item(i);
						AlbumImageObject result = new AlbumImageObject();
						result.setAlbumImageData(item.getChildNodes());
						mContentList.add(result);
						mList.add(result.source_file);
						mTitleList.add(result.title);
					}

					NodeList list = element.getElementsByTagName("cols");
					Element elem = (Element) list.item(0);
					// The text of the first cols element becomes the column count.
					mCols = Integer.valueOf(elem.getFirstChild().getNodeValue());

					mProgress.setVisibility(GONE);

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				// Runs even when parsing threw, so the grid shows whatever items were added before
				// the failure.
				mAdapter.notifyDataSetChanged();
				mAlbum.setNumColumns(mCols);
			}
		}
	};

	// gridView adapter
	class MyImgAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public MyImgAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled view is reused only if it is not a TextView; otherwise a new cell is
			// inflated and sized.
			if (convertView != null && !(convertView instanceof TextView)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.view_album_gridview_item, null);
				
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.gird_item_icon);
				holder.img.setImageFitXY();
				holder.img.setBackgroundResource(R.drawable.album_icon_bg);
				
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				float scale = _context.getResources().getDisplayMetrics().density;
				// 15 dp rounded to pixels: at density 3.0, 45.5 truncates to 45.
				int _padding = (int) (15 * scale + 0.5f);
				// Square cells: on a 1080-pixel screen with 3 columns and 45-pixel padding, each
				// side is (1080 - 135) / 3 = 315.
				AbsListView.LayoutParams temp = new AbsListView.LayoutParams((dm.widthPixels - mCols * _padding) / mCols, (dm.widthPixels
						- mCols * _padding)
						/ mCols);
				
				convertView.setLayoutParams(temp);
				convertView.setTag(holder);
			}

			// The image is requested only for a non-empty source path.
			if (mContentList.get(position).source_file != null && !mContentList.get(position).source_file.equals("")) {
				holder.img.setPic(mContentList.get(position).source_file);
			}

			// A new listener is set on every bind so that it captures this call's position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 呼叫所有圖片
					Intent mIntent1 = new Intent(_context, ImageActivity.class);
					Bundle mBundle = new Bundle();
					// The full lists are passed so the viewer can move between images, starting at
					// the tapped position.
					mBundle.putStringArrayList("image", mList);
					mBundle.putStringArrayList("title", mTitleList);
					mBundle.putInt("index", position);
					mIntent1.putExtras(mBundle);
					_context.startActivity(mIntent1);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}
	}

	/**
	 * Stored as the cell's tag so a recycled cell skips the lookup.
	 */
	class ViewHolder {
		PicImageView img;
	}
}
