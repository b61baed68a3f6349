/*
 * Builds the reply screen from its layout and, in the constructor, queues a GetMessageReplyEvent
 * on ConnectionService whose answer arrives in mHandler. mHandler parses the XML reply, fills the
 * message header and messageList, and MsgAdapter draws messageList as rows. Sending a reply queues
 * an AddMessageEvent to the same handler, which on success queues a fresh GetMessageReplyEvent.
 * The reply box stays hidden until the Weibo authorize callback completes, which also sends the
 * signed-in user's profile to the backend.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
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
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddMessageEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetMessageReplyEvent;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
import com.bellero.maker.object.MessageReplyObject;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Screen showing one message with its replies and a reply box, signed in with Sina Weibo. A
 * successful reply reloads the replies and sets the "refresh" preference that the message list
 * checks when it regains focus.
 */
public class Type1SinaMessageReplyView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Must be an Activity: syncWeibo and the back button cast it to Activity.
	 */
	private Context _context;
	private Button mBack, mLogin, mComment;
	private TextView mTitle;
	private ListView mMsgList;
	private List<MessageReplyObject> messageList = new ArrayList<MessageReplyObject>();
	private MsgAdapter mAdapter;
	private EditText mEdit;
	/**
	 * The same ids go into every request, in a different order per event type.
	 */
	private String aid, cid, moid, ct_id, apid;
	private PicImageView mUserIcon;
	private TextView mUserName, mUserComment, mUserTime;
	private RelativeLayout mNoReply;

	/**
	 * All work happens in init, so the reply request is already queued when the constructor
	 * returns.
	 */
	public Type1SinaMessageReplyView(Context context, String aid, String moid,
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

	/**
	 * Works only after construction, because mTitle is looked up in init.
	 */
	public void setTitle(String _title) {
		mTitle.setText(_title);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Attaching to this layout makes the inflated views children of this view, so the
		// findViewById calls below find them.
		li.inflate(R.layout.view_type1_sina_message_reply, this, true);

		// The background image loads asynchronously and replaces the background only on
		// LOAD_SUCCESS; on any other status the layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null) {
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
		mUserIcon = (PicImageView) findViewById(R.id.facebook_pic);
		mUserComment = (TextView) findViewById(R.id.message_content);
		mUserName = (TextView) findViewById(R.id.message_username);
		mUserTime = (TextView) findViewById(R.id.message_time);
		mMsgList = (ListView) findViewById(R.id.message_list);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);

		mLogin = (Button) findViewById(R.id.sina_login);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.sina_comment);

		mAdapter = new MsgAdapter(_context);

		GetMessageReplyEvent mMsgEvent = new GetMessageReplyEvent(_context,
				aid, moid, apid, cid, ct_id);
		// mHandler is a field initializer, so it is already assigned when the constructor body
		// calls init.
		mMsgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMsgEvent);

		mMsgList.setAdapter(mAdapter);
		mMsgList.setDivider(null);

		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		// The reply box and send button stay hidden until Weibo authorization completes.
		mEdit.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);

		// With a session already valid, authorization runs straight away so the reply box appears
		// without a tap on the login button.
		if (Weibo.getInstance().isSessionValid()) {
			syncWeibo();
		}

	}

	/**
	 * Of the listener's callbacks, only the parameterless onComplete acts; errors and cancel leave
	 * the login button showing.
	 */
	private void syncWeibo() {
		Weibo.getInstance().authorize((Activity) _context,
				new WeiboDialogListener() {
					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onComplete(Bundle values) {
					}

					@Override
					public void onComplete() {
						// Swaps the login button for the reply box.
						mEdit.setVisibility(View.VISIBLE);
						mComment.setVisibility(View.VISIBLE);
						mLogin.setVisibility(View.GONE);

						// The profile request runs on a separate thread started here.
						new Thread() {
							public void run() {
								Weibo.getInstance().GetMyself(
										(Activity) _context,
										new AsyncWeiboRunner.RequestListenerWeibo() {

											@Override
											public void onIOException(
													IOException e) {
											}

											@Override
											public void onError(
													WeiboException e) {
											}

											@Override
											public void onComplete(String response) {
												JSONObject json;
												try {
													json = new JSONObject(
															response);
													// Maps the profile gender to the backend code: "f"
													// gives "2", "m" gives "1", anything else stays "0".
													String gender = "0";
													if (json.getString("gender")
															.equals("f"))
														gender = "2";
													else if (json.getString(
															"gender")
															.equals("m"))
														gender = "1";
													String userName = json
															.getString("name");
													// The name is URL-encoded as UTF-8 before sending,
													// like the reply text.
													userName = URLEncoder.encode(userName, "utf-8");
													String userID = json
															.getString("id");
													String userIcon = json
															.getString("profile_image_url");
													// No handler is set on this event, so its result is
													// not handled on this screen.
													UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(
															_context, Utility
																	.getAID(),
															Utility.getWMID(),
															userID, userName,
															gender, null,
															userIcon);
													ConnectionService
															.getInstance()
															.addAction(fbEvent);
												} catch (UnsupportedEncodingException e1) {
													e1.printStackTrace();
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}

										});
							}
						}.start();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Closes the screen and plays the slide-right animation.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.sina_comment) {

			// An empty box sends nothing.
			if (mEdit.getText().length() > 0) {
				String message;
				try {
					// URL-encoded as UTF-8; for example "a b" becomes "a+b".
					message = URLEncoder
							.encode(mEdit.getText().toString(), "utf-8");

					// Argument order differs from GetMessageReplyEvent: aid, WMID, apid, moid,
					// cid, message, ct_id.
					AddMessageEvent replyEvent = new AddMessageEvent(_context,
							aid, Utility.getWMID(), apid, moid, cid, message,
							ct_id);
					replyEvent.setHandler(mHandler);

					ConnectionService.getInstance().addAction(replyEvent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.sina_login) {
			syncWeibo();
		}
	}

	/**
	 * Routes each reply by the event class name that getClassName returns; only SUCCESS replies
	 * change the screen, so a failure leaves it as it was.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetMessageReplyEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						// Makes the parser refuse DOCTYPE declarations; a parser without this
						// feature just parses without it.
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// parser does not support this feature
					}
					DocumentBuilder db;

					try {
						db = dbf.newDocumentBuilder();

						// msg.obj is the response text, parsed from its UTF-8 bytes.
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));

						Element element = doc.getDocumentElement();

						// getElementsByTagName searches all descendants; each "list" element
						// becomes one reply row.
						NodeList node = element.getElementsByTagName("list");

						// Clearing first makes a reload replace the rows instead of appending
						// duplicates.
						if (!messageList.isEmpty()) {
							messageList.clear();
						}

						for (int i = 0; i < node.getLength(); i++) {

							Element nodeE = (Element) node.item(i);

							MessageReplyObject msgObj = new MessageReplyObject();
							msgObj.setMessageReplyData(nodeE.getChildNodes());

							messageList.add(msgObj);

						}

						// The original message's fields are the first element of each name.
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
						mUserIcon.setPic(UserPic);
						
						// The no-reply layout is only hidden here, never shown again, so it goes
						// once any reply exists.
						if(messageList.size() != 0)
							mNoReply.setVisibility(View.GONE);
						
						// The adapter reads messageList directly, so this makes the list view
						// re-read the new count and rows.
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

				// After a successful reply, the replies are requested again with the same ids and
				// the box is emptied.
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
	 * Backs the list with messageList itself; getItem returns null and every id is 0, so rows are
	 * bound by position only.
	 */
	class MsgAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MsgAdapter(Context context) {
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

			// A null view, or one that is a TextView, gets a fresh row inflated; any other view is
			// reused through its ViewHolder tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_sina_reply_item, null);

				holder = new ViewHolder();

				holder.userPic = (PicImageView) convertView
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
			
			// Every field is set on each bind, so a reused row shows no values left from its
			// previous position.
			MessageReplyObject mReplyData = messageList.get(position);
			
			holder.userName.setText(mReplyData.user_name);
			holder.content.setText(mReplyData.answer);
			holder.time.setText(mReplyData.user_time);
			holder.userPic.setPic(mReplyData.user_pic);

			return convertView;
		}

	}

	/**
	 * Holds a row's four child views so findViewById runs only when the row is inflated.
	 */
	public class ViewHolder {
		PicImageView userPic;
		TextView userName;
		TextView time;
		TextView content;
	}

}
