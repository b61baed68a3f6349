/*
 * Shows one message together with its replies and lets the user post a reply. Construction queues
 * a GetMessageReplyEvent built from the five ids it was given. mHandler parses the XML response,
 * refills messageList with the replies, fills the header with the original message's author, text,
 * time and picture, and hides the empty-state panel when there are replies. Posting queues an
 * AddMessageEvent that includes ct_id. On success it reloads the replies, clears the input and
 * sets the shared "refresh" flag, which makes the message list reload when its window regains
 * focus.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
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
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddMessageEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetMessageReplyEvent;
import com.bellero.maker.object.MessageReplyObject;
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
 * Acts as the click listener for the back and comment buttons, telling them apart by view id.
 */
public class Type1MessageReplyView extends RelativeLayout implements
		View.OnClickListener {

	private Context _context;
	private Button mBack, mComment;
	private TextView mTitle;
	private ListView mMsgList;
	/**
	 * Holds only the replies; the original message goes into the header views, not this list.
	 */
	private List<MessageReplyObject> messageList = new ArrayList<MessageReplyObject>();
	private MsgAdapter mAdapter;
	private EditText mEdit;
	/**
	 * All five ids are fixed at construction and sent unchanged with every fetch and post.
	 */
	private String aid, cid, moid, ct_id, apid;
	private ProfilePictureView mUserIcon;
	private TextView mUserName, mUserComment, mUserTime;
	/**
	 * Empty-state panel from the layout; this code only ever hides it.
	 */
	private RelativeLayout mNoReply;

	private FacebookLoginReplyView view_login;

	public Type1MessageReplyView(Context context, AttributeSet attrs,
			String aid, String moid, String apid, String cid, String ct_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
		// The ids are assigned before init because init sends the first fetch at once.
		init(_context);
	}

	public Type1MessageReplyView(Context context, String aid, String moid,
			String apid, String cid, String ct_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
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

		// Attaching to this view lets the findViewById calls below find the header, list and
		// comment bar.
		li.inflate(R.layout.view_type1_message_reply, this, true);

		if (Utility.getAPPLayoutData().inside != null) {
			// The background is applied only when the image load reports LOAD_SUCCESS.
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
		mUserIcon = (ProfilePictureView) findViewById(R.id.facebook_pic);
		mUserComment = (TextView) findViewById(R.id.message_content);
		mUserName = (TextView) findViewById(R.id.message_username);
		mUserTime = (TextView) findViewById(R.id.message_time);
		mMsgList = (ListView) findViewById(R.id.message_list);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		
		view_login = (FacebookLoginReplyView) findViewById(R.id.facebook);
		mEdit = (EditText) view_login.findViewById(R.id.edit_comment);
		mComment = (Button) view_login.findViewById(R.id.facebook_comment);

		mAdapter = new MsgAdapter(_context);

		GetMessageReplyEvent mMsgEvent = new GetMessageReplyEvent(_context,
				aid, moid, apid, cid, ct_id);
		mMsgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMsgEvent);

		mMsgList.setAdapter(mAdapter);
		// A null divider removes the separator lines between reply rows.
		mMsgList.setDivider(null);

		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both branches cast _context to Activity, so the host must be an Activity.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.facebook_comment) {

			// Nothing is sent while the box is empty.
			if (mEdit.getText().length() > 0) {
				String message;
				try {
					message = URLEncoder
							.encode(mEdit.getText().toString(), "utf-8");

					// Passing ct_id as the last argument makes the post a reply to this message.
					AddMessageEvent replyEvent = new AddMessageEvent(_context,
							aid, Utility.getWMID(), apid, moid, cid, message,
							ct_id);
					replyEvent.setHandler(mHandler);

					ConnectionService.getInstance().addAction(replyEvent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetMessageReplyEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						// DOCTYPE declarations are rejected; if the parser does not support the
						// feature, parsing goes ahead with defaults.
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// parser does not support this feature
					}
					DocumentBuilder db;

					try {
						db = dbf.newDocumentBuilder();

						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));

						Element element = doc.getDocumentElement();

						NodeList node = element.getElementsByTagName("list");

						// Cleared only after the parse succeeds, so a malformed response leaves
						// the old replies showing.
						if (!messageList.isEmpty()) {
							messageList.clear();
						}

						// Each "list" element becomes one reply, kept in document order.
						for (int i = 0; i < node.getLength(); i++) {

							Element nodeE = (Element) node.item(i);

							MessageReplyObject msgObj = new MessageReplyObject();
							msgObj.setMessageReplyData(nodeE.getChildNodes());

							messageList.add(msgObj);

						}

						// Each header field is the text of the first element with that name
						// anywhere under the root, in document order.
						Element answerE = (Element) element
								.getElementsByTagName("answer").item(0);
						String answer = answerE.getFirstChild().getNodeValue();
						
						Element UserTimeE = (Element) element
								.getElementsByTagName("user_time").item(0);
						String UserTime = UserTimeE.getFirstChild().getNodeValue();
						
						Element UserNameE = (Element) element
								.getElementsByTagName("user_name").item(0);
						String UserName = UserNameE.getFirstChild().getNodeValue();
						
						Element UserPicE = (Element) element
								.getElementsByTagName("user_pic").item(0);
						String UserPic = UserPicE.getFirstChild().getNodeValue();
						

						mUserName.setText(UserName);
						mUserComment.setText(answer);
						mUserTime.setText(UserTime);
						
						String tmp = UserPic.replaceFirst(
								"^https?://graph\\.facebook\\.com/", "");
						String userID = tmp.equals(UserPic) ? null : tmp.split("/")[0];
						
						mUserIcon.setProfileId(userID);
						
						// The panel is hidden once any reply exists; an empty response leaves it
						// as it was.
						if(messageList.size() != 0)
							mNoReply.setVisibility(View.GONE);
						
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(AddMessageEvent.class.getName())) {

				// On success the replies are fetched again and the input is emptied; on failure
				// the typed text remains.
				if (msg.what == ConnectionEvent.SUCCESS) {
					// 回應成功

					GetMessageReplyEvent mMsgEvent = new GetMessageReplyEvent(
							_context, aid, moid, apid, cid, ct_id);
					mMsgEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMsgEvent);
					
					mEdit.setText("");
					
					// tell the message list to reload when it regains focus
					_context.getSharedPreferences("refresh", Context.MODE_PRIVATE)
					.edit().putBoolean("refresh", true).commit();

				}

			}

		}
	};

	/**
	 * Reads the outer messageList directly; getItem and getItemId return fixed values.
	 */
	class MsgAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Only a non-TextView row that this adapter built and tagged is reused; null or a
			// TextView leads to a fresh inflate and a new holder.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_reply_item, null);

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
				// A reused row already carries its holder, so the child lookups are skipped.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Fetched once and used for all the fields below.
			MessageReplyObject mReplyData = messageList.get(position);
			
			holder.userName.setText(mReplyData.user_name);
			holder.content.setText(mReplyData.answer);
			holder.time.setText(mReplyData.user_time);
			
			// Same id extraction as the header.
			String tmp = mReplyData.user_pic.replaceFirst("^https?://graph\\.facebook\\.com/","");
			String userID = tmp.equals(mReplyData.user_pic) ? null : tmp.split("/")[0];
			
			holder.userPic.setProfileId(userID);

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so that binding a recycled row needs no lookups.
	 */
	public class ViewHolder {
		ProfilePictureView userPic;
		TextView userName;
		TextView time;
		TextView content;
	}

}
