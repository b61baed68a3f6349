/*
 * Shows the reply thread for one item and lets a logged-in user post a new reply. init queues a
 * first ReplyContentEvent with offset start "0", and each pull-to-refresh queues another one with
 * the current offset, so pages are appended to mList. mHttpHandler receives both the reply-list
 * and the add-reply results and tells them apart by the event class name. A successful post resets
 * start to "0" and sets addReply, so the reload that follows clears mList before filling it again.
 * FacebookLoginReplyView supplies the comment box and send button, and its login state controls
 * whether the logout button is shown.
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
import com.bellero.maker.connection.event.AddReplyEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.ReplyContentEvent;
import com.bellero.maker.object.ReplyContentObject;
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

public class Type1ReplyListView extends RelativeLayout implements
		View.OnClickListener {

	private Button mBack, mLogout;
	private TextView mTitle;
	private Button mComment;
	private EditText mEdit;
	private RefreshListView mListView;
	private ReplyAdapter mReplyAdapter;
	private RelativeLayout mNoReply;
	private FacebookLoginReplyView view_login;
	/**
	 * Set after a reply is posted so the next successful reply-list response replaces mList
	 * instead of appending to it.
	 */
	private boolean addReply = false;
	private List<ReplyContentObject> mList = new ArrayList<ReplyContentObject>();
	private String aid;
	private String cid;
	private String moid;
	/**
	 * Paging offset sent with every ReplyContentEvent; after each successful parse it advances by
	 * the number of items received, and it goes back to "0" after a post.
	 */
	private String pageCount;
	private String start = "0";
	private String apid;
	private Context _context;

	public Type1ReplyListView(Context context, AttributeSet attrs, String aid,
			String moid, String apid, String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	public Type1ReplyListView(Context context, String aid, String moid,
			String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	public void updateView() {
		view_login.updateView();
	}

	private void init(Context context) {

		_context = context;

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_reply_list, this, true);
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context,
					Utility.getAPPLayoutData().inside, new LoadCallback() {

						@Override
						public void result(int status, String id, Object object) {
							if (status == LOAD_SUCCESS) {
								Drawable draw = new BitmapDrawable(
										getResources(), (Bitmap) object);
								setBackgroundDrawable(draw);
							}
						}
					});
		}
		// The first request is queued before the views are looked up and bound, so the response is
		// handled through mHttpHandler after the list and adapter exist.
		ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context, aid,
				apid, moid, cid, start);
		mReplyEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mReplyEvent);

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mLogout = (Button) findViewById(R.id.btn_refresh);
		mListView = (RefreshListView) findViewById(R.id.reply_list);
		view_login = (FacebookLoginReplyView) findViewById(R.id.facebook);

		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);

		// The comment field and send button live inside the login view, not in this view's own
		// layout.
		mEdit = (EditText) view_login.findViewById(R.id.edit_comment);
		mComment = (Button) view_login.findViewById(R.id.facebook_comment);

		mReplyAdapter = new ReplyAdapter(context);
		mListView.setAdapter(mReplyAdapter);
		mListView.setDivider(null);
		// Pull-to-refresh asks for the next page from the current start offset rather than
		// reloading from zero.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context,
						aid, apid, moid, cid, start);
				mReplyEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mReplyEvent);
			}
		});

		mBack.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mComment.setOnClickListener(this);

		// The logout button starts in the layout's own visibility and is only made visible here
		// when the user is already logged in.
		if (view_login.isLogin()) {
			mLogout.setVisibility(VISIBLE);
		}

		// The login view reports state changes through this Handler; STATUS_LOGIN shows the logout
		// button, and any other message hides it.
		view_login.setUpdateListener(new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				if (msg.what == FacebookLoginReplyView.STATUS_LOGIN) {
					mLogout.setVisibility(VISIBLE);
				} else {
					mLogout.setVisibility(GONE);
				}
				super.dispatchMessage(msg);
			}

		});
	}

	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			// Both event types share this handler, so the event class name decides which branch
			// runs.
			String className = getClassName(msg);
			if (className.equals(ReplyContentEvent.class.getName())) {// Reply

				if (msg.what == ConnectionEvent.SUCCESS) {

					// Clearing happens only on the response that follows a post, and the flag is
					// reset at once so later pages append normally.
					if (addReply) {
						if (!mList.isEmpty()) {
							mList.clear();
						}
						addReply = false;
					}
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder documentBuilder;
					try {
						documentBuilder = builderFactory.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element element = document.getDocumentElement();
						NodeList nodeList = element
								.getElementsByTagName("list");
						ReplyContentObject mData;
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element article = (Element) nodeList.item(i);
							mData = new ReplyContentObject();
							mData.setReplyContentData(article.getChildNodes());
							mList.add(mData);
						}

						mListView.onRefreshComplete();
						// mCount is the number of items on this page and also how far start moves
						// forward.
						int mCount = nodeList.getLength();

						// If the "page" element is missing or not a number, mPage stays 0, mCount
						// < 0 is never true, and refresh stays enabled.
						int mPage = 0;
						try {
							mPage = Integer.valueOf(((Element) element
									.getElementsByTagName("page").item(0))
									.getFirstChild().getNodeValue());
						} catch (Exception e) {
						}

						// Example: 10 items arrive and page is 20, so 10 < 20 and further refresh
						// is disabled; with 20 items it stays enabled.
						if (mCount < mPage) {
							mListView.setRefreshable(false);
						} else {
							mListView.setRefreshable(true);
						}
						// Example: start "10" plus 10 received items gives "20" for the next
						// request.
						start = Integer.toString(Integer.valueOf(start)
								+ mCount);
					} catch (SAXException e) {
						// A malformed reply still closes the refresh indicator so the list does
						// not stay in the refreshing state.
						mListView.onRefreshComplete();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					mReplyAdapter.notifyDataSetChanged();
					// The empty-state layout is hidden once there is at least one reply; this code
					// never shows it again.
					if (mList.size() != 0) {
						mNoReply.setVisibility(GONE);
					}
				}
				super.dispatchMessage(msg);

			} else if (className.equals(AddReplyEvent.class.getName())) {// addReply

				if (msg.what == ConnectionEvent.SUCCESS) {
					mEdit.setText("");
					// Saves a "refresh" flag in shared preferences so other screens can see that a
					// reply was added.
					_context.getSharedPreferences("refresh", Context.MODE_PRIVATE).edit()
							.putBoolean("refresh", true).commit();

					// flag other views to refresh

					addReply = true;
					// Start goes back to zero so the reload fetches the first page, which the
					// addReply flag makes replace the whole list.
					start = "0";
					ReplyContentEvent mReplyEvent = new ReplyContentEvent(
							_context, aid, apid, moid, cid, start);
					mReplyEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(mReplyEvent);
				}

			}

		}

	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_refresh) {
			// The button with id btn_refresh is used as the logout button.
			view_login.logout();
		} else if (v.getId() == R.id.facebook_comment) {
			// Empty comments are ignored; otherwise the text is URL-encoded as UTF-8 before it
			// goes into the AddReplyEvent.
			if (mEdit.getText().length() > 0) {

				String message;
				try {
					message = URLEncoder.encode(mEdit.getText().toString(),
							"utf-8");
					AddReplyEvent replyEvent = new AddReplyEvent(_context, aid,
							Utility.getWMID(), apid, moid, cid, message);
					replyEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(replyEvent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public class ViewHolder {
		TextView userName, content, time;
		ProfilePictureView userPic;
	}

	class ReplyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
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
			// A null convertView, or a TextView instead of an inflated row, gets a fresh row and
			// holder; any other recycled row reuses the holder in its tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_reply_item,
						null);
				holder = new ViewHolder();
				holder.userPic = (ProfilePictureView) convertView
						.findViewById(R.id.reply_user_icon);

				holder.userName = (TextView) convertView
						.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView
						.findViewById(R.id.reply_user_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ReplyContentObject mReplyData = mList.get(position);
			holder.userName.setText(mReplyData.user_name);
			holder.content.setText(mReplyData.user_memo);
			holder.time.setText(mReplyData.user_time);

			// Removes a leading http or https graph.facebook.com prefix from the icon URL so the
			// profile id becomes the first path segment.
			String tmp = mReplyData.user_icon.replaceFirst(
					"^https?://graph\\.facebook\\.com/", "");

			String userID = tmp.equals(mReplyData.user_icon) ? null : tmp.split("/")[0];
			holder.userPic.setProfileId(userID);
			return convertView;
		}

	}
}
