/*
 * Shows a list of recommended links fetched from the server inside a layout that finishes its
 * hosting Activity on back. Construction stores the three request ids and then runs init, which
 * inflates the layout, optionally loads a background bitmap, binds the adapter and queues a
 * GetRecoLinkEvent on ConnectionService. When the event reports success, mHandler parses the XML
 * reply, appends one RecoLinkObject per "list" element to mContentList and notifies the adapter.
 * The adapter reads mContentList directly, and tapping a row opens that row's link with an
 * ACTION_VIEW intent. Both the back button and row taps cast the context to Activity, so this view
 * must be created with an Activity context.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetRecoLinkEvent;
import com.bellero.maker.object.RecoLinkObject;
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

public class Type1RecoLinkListView extends RelativeLayout implements
		View.OnClickListener {
	private Button mBack;

	private TextView mTitle;
	private ListView mContent;
	ModuleContentAdapter mAdapter;
	/**
	 * Backing data for ModuleContentAdapter; entries are only ever appended, in the order the
	 * "list" elements appear in the response.
	 */
	private List<RecoLinkObject> mContentList = new ArrayList<RecoLinkObject>();

	/**
	 * Request ids passed to GetRecoLinkEvent; they must be assigned before init runs because init
	 * builds the request from them.
	 */
	String aid = "";
	String moid = "";
	String apid = "";

	/**
	 * Kept for the Activity casts in onClick and in the row click listener, so it has to be an
	 * Activity.
	 */
	Context _context;

	public Type1RecoLinkListView(Context context, AttributeSet attrs,
			String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		// Called after the ids are set; calling it earlier would send the request with empty ids.
		init(_context);
	}

	public Type1RecoLinkListView(Context context, String aid, String moid,
			String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;

		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void init(Context context) {

		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_reco_link_list, this, true);
		// The background is optional: when no inside image is configured the layout's own
		// background stays, and on a failed load the callback leaves it unchanged.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable draw = new BitmapDrawable(getResources(),(Bitmap) object);	
						setBackgroundDrawable(draw);
					}
				}
			});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);

		mBack = (Button) findViewById(R.id.btn_back);
		mContent = (ListView) findViewById(R.id.article_list);

		// The adapter is attached before the request is queued, so the list starts empty and fills
		// in when mHandler notifies it.
		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);

		GetRecoLinkEvent recoEvent = new GetRecoLinkEvent(_context, aid, moid,
				apid);
		recoEvent.setHandler(mHandler);
		// The request runs through ConnectionService, and its result comes back through mHandler.
		ConnectionService.getInstance().addAction(recoEvent);

		mBack.setOnClickListener(this);
	}

	/**
	 * Receives the GetRecoLinkEvent result; only ConnectionEvent.SUCCESS is handled, and other
	 * outcomes leave the list as it is.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (msg.what == ConnectionEvent.SUCCESS) {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder documentBuilder;
				try {
					documentBuilder = builderFactory.newDocumentBuilder();
					Document document = documentBuilder
							.parse(new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))));
					Element element = document.getDocumentElement();
					NodeList articles = element.getElementsByTagName("list");
					RecoLinkObject articleData;
					for (int i = 0; i < articles.getLength(); i++) {
						Element article = (Element) articles.item(i);
						articleData = new RecoLinkObject();
						// Each RecoLinkObject fills itself from the child nodes of its "list"
						// element.
						articleData.setRecoLinkData(article.getChildNodes());
						mContentList.add(articleData);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				// Runs even after a parse error, in which case nothing was appended and the list
				// shows what it held before.
				mAdapter.notifyDataSetChanged();
			}

		}

	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	class ViewHolder {

		PicImageView img;
		TextView content;
		TextView time;
	}

	class ModuleContentAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public ModuleContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView, or a TextView instead of an inflated row, gets a fresh row and a
			// new ViewHolder; any other recycled row reuses the holder stored in its tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_recolink_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_module_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.content.setText(mContentList.get(position).reco_title);
			// The second text line shows the link itself.
			holder.time.setText(mContentList.get(position).reco_link);

			// An icon is set only when the URL is non-null and non-empty.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {

				holder.img.setPic(mContentList.get(position).icon);
			}

			// The listener captures this row's final position, so it reads the entry for that
			// position at tap time.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows with a null or empty link do nothing when tapped.
					if (mContentList.get(position).reco_link != null
							&& !mContentList.get(position).reco_link.equals("")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(mContentList
								.get(position).reco_link));
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			return convertView;
		}

	}

}
