/*
 * Shows a message board as a scrollable list and lets the user post a new message to it.
 * Construction inflates the layout, starts an optional background image load and queues a
 * GetMessageListEvent on the shared ConnectionService. mHandler receives the response, parses the
 * XML into messageList, records the board's cid and tells the adapter to redraw. Posting queues an
 * AddMessageEvent that carries that cid, and a successful post triggers a fresh list request. A
 * "refresh" flag in shared preferences, set by the reply screen and checked when this window
 * regains focus, causes one extra reload.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.facebook.widget.ProfilePictureView;
import com.bellero.maker.cn.demo2.MessageReplyActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddMessageEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetMessageListEvent;
import com.bellero.maker.object.MessageObject;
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

/**
 * Acts as the click listener for both the back button and the comment button, telling them apart
 * by view id.
 */
public class Type1MessageListView extends RelativeLayout implements
		View.OnClickListener {

	private Context _context;
	private Button mBack, mComment;
	private TextView mTitle;
	private ListView mMsgList;
	/**
	 * Shared by mHandler, which rebuilds it on each successful response, and MsgAdapter, which
	 * reads it directly for every row.
	 */
	private List<MessageObject> messageList = new ArrayList<MessageObject>();
	private MsgAdapter mAdapter;
	private EditText mEdit;
	/**
	 * aid, moid and apid come from the constructor and are sent with every request; cid is set
	 * only from a list response and is sent with each new post.
	 */
	private String aid, cid, moid, apid;
	private FacebookLoginCommentView view_login;

	/**
	 * The ids are stored before init because init sends a request that uses them straight away.
	 */
	public Type1MessageListView(Context context, AttributeSet attrs,
			String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1MessageListView(Context context, String aid, String moid,
			String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public void setTitle(String _title) {
		mTitle.setText(_title);
	}

	public void updateView() {
		view_login.updateView();
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can find them.
		li.inflate(R.layout.view_type1_message_list, this, true);

		if (Utility.getAPPLayoutData().inside != null) {
			// The image loads asynchronously; the result is cast to Bitmap only on LOAD_SUCCESS,
			// so a failed load keeps the layout's own background.
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int status, String ID, Object object) {
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(),
			                (Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mMsgList = (ListView) findViewById(R.id.message_list);
		
		
		view_login = (FacebookLoginCommentView) findViewById(R.id.facebook);
		// The edit box and comment button live inside the login comment bar, so they are looked up
		// in its subtree.
		mEdit = (EditText) view_login.findViewById(R.id.edit_comment);
		mComment = (Button) view_login.findViewById(R.id.facebook_comment);
		

		mAdapter = new MsgAdapter(_context);

		// First fetch of the board; the XML reply comes back through mHandler.
		GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid,
				moid, apid);
		mMsgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMsgEvent);

		mMsgList.setAdapter(mAdapter);

		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean b) {
		super.onWindowFocusChanged(b);

		if (b) {

			// Both the preferences file and the key are named "refresh", and the flag defaults to
			// false when absent.
			boolean refresh = _context.getSharedPreferences("refresh",
					Context.MODE_PRIVATE).getBoolean("refresh", false);

			if (refresh) {
				GetMessageListEvent mMsgEvent = new GetMessageListEvent(
						_context, aid, moid, apid);
				mMsgEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mMsgEvent);

				// Clearing the file after queuing means each set flag causes exactly one reload;
				// clear() removes every key in that file, not only this one.
				_context.getSharedPreferences("refresh", Context.MODE_PRIVATE)
						.edit().clear().commit();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Both branches cast _context to Activity, so this view must be hosted directly by an
		// Activity.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.facebook_comment) {

			// An empty box sends nothing.
			if (mEdit.getText().length() > 0) {
				String message;
				try {
					// The text is form-encoded as UTF-8 before it is sent, e.g. "hi there" becomes
					// "hi+there".
					message = URLEncoder
					.encode(mEdit.getText().toString(), "utf-8");

			// The last argument is null here, where the reply screen passes a ct_id.
			AddMessageEvent replyEvent = new AddMessageEvent(_context, aid,
					Utility.getWMID(), apid, moid, cid, message, null);
			replyEvent.setHandler(mHandler);

			ConnectionService.getInstance().addAction(replyEvent);
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is required on every Java platform, so this catch exists only to
					// satisfy the checked exception.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each result is routed by the class name of the event that produced it; both events report
	 * success with ConnectionEvent.SUCCESS, and other codes are ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetMessageListEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						// Rejects any DOCTYPE in the response; a parser that lacks this feature
						// throws, and parsing then goes ahead with default settings.
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// parser does not support this feature
					}
					DocumentBuilder db;

					try {
						db = dbf.newDocumentBuilder();

						// msg.obj holds the response as a String, which is turned back into UTF-8
						// bytes for the parser.
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));

						Element element = doc.getDocumentElement();

						// Collects every descendant named "list", in document order; each one
						// becomes a row.
						NodeList node = element.getElementsByTagName("list");

						// The list is cleared only after a successful parse, so a malformed
						// response throws before this point and leaves the previous rows on
						// screen.
						if (!messageList.isEmpty()) {
							messageList.clear();
						}

						for (int i = 0; i < node.getLength(); i++) {

							Element nodeE = (Element) node.item(i);

							MessageObject msgObj = new MessageObject();
							// MessageObject fills its own fields from the element's child nodes.
							msgObj.setMessageData(nodeE.getChildNodes());

							// alternate left and right item layouts
							if (i % 2 == 0) {
								// For example, four entries give rows 0 and 2 the left layout and
								// rows 1 and 3 the right one.
								msgObj.type = MsgAdapter.TYPE_LEFT;
							} else {
								msgObj.type = MsgAdapter.TYPE_RIGHT;
							}

							messageList.add(msgObj);

						}

						mAdapter.notifyDataSetChanged();
						
						
						// cid is read from the first <cid> element in the response. If that
						// element is missing or empty, the board keeps the cid it had.
						Element cidE = (Element) element
								.getElementsByTagName("cid").item(0);

						if (cidE != null && cidE.getFirstChild() != null)
							cid = cidE.getFirstChild().getNodeValue();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(AddMessageEvent.class.getName())) {

				// On success the whole list is fetched again and the input is emptied; on any
				// other code the typed text stays.
				if (msg.what == ConnectionEvent.SUCCESS) {
					// 回應成功

					GetMessageListEvent mMsgEvent = new GetMessageListEvent(
							_context, aid, moid, apid);
					mMsgEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMsgEvent);

					mEdit.setText("");

				}

			}

		}
	};

	/**
	 * Reads the outer messageList directly; getItem and getItemId return fixed values, so rows are
	 * reached only by position.
	 */
	class MsgAdapter extends BaseAdapter {

		/**
		 * These values match the type that mHandler assigns to each message.
		 */
		private static final int TYPE_LEFT = 0;
		private static final int TYPE_RIGHT = 1;

		private LayoutInflater mInflater;

		private Context mContext;

		public MsgAdapter(Context context) {

			mContext = context;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return messageList.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored, so a recycled left
			// row can never be shown with right-row data.
			int type = messageList.get(pos).type;

			switch (type) {
			case TYPE_LEFT:
				convertView = mInflater.inflate(
						R.layout.view_type1_message_list_left_item, null);
				break;
			case TYPE_RIGHT:
				convertView = mInflater.inflate(
						R.layout.view_type1_message_list_right_item, null);
				break;
			}

			ViewHolder holder = new ViewHolder();

			holder.img = (ProfilePictureView) convertView
					.findViewById(R.id.facebook_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.message_username);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.reply = (TextView) convertView.findViewById(R.id.reply_count);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.message_content_layout);
			convertView.setTag(holder);

			holder.name.setText(messageList.get(pos).user_name);
			holder.content.setText(messageList.get(pos).answer);
			holder.time.setText(messageList.get(pos).user_time);
			
			// ct_count is parsed as a decimal integer; zero shows "+", any other value shows the
			// count text, e.g. "3".
			if(Integer.valueOf(messageList.get(pos).ct_count) == 0){
				holder.reply.setText("+");
			}else{
				holder.reply.setText(messageList.get(pos).ct_count);
			}

			String tmp = messageList.get(pos).user_pic.replaceFirst(
					"^https?://graph\\.facebook\\.com/", "");
			String userID = tmp.equals(messageList.get(pos).user_pic) ? null : tmp.split("/")[0];
			
			holder.img.setProfileId(userID);
			
			// Tapping the content area opens the reply screen for this row; pos is final so the
			// listener can capture it.
			holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent1 = new Intent(_context, MessageReplyActivity.class);
					// The app-wide AID from Utility is passed on, not this view's aid field.
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid", messageList.get(pos).moid);
					mIntent1.putExtra("apid", messageList.get(pos).apid);
					mIntent1.putExtra("cid", messageList.get(pos).cid);
					mIntent1.putExtra("ct_id", messageList.get(pos).ct_id);
					// The board title is carried over to the reply screen.
					mIntent1.putExtra("title", mTitle.getText());
					_context.startActivity(mIntent1);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);	
				}
			});

			return convertView;
		}

	}

	/**
	 * Each row is tagged with a holder, but getView never reads the tag back.
	 */
	class ViewHolder {
		ProfilePictureView img;
		TextView name;
		TextView time;
		TextView content;
		TextView reply;
		RelativeLayout layout;
	}

}
