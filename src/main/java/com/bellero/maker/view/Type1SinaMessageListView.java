/*
 * Shows the message list for one module as alternating left and right bubbles, and lets a user
 * signed in through Weibo post a new message. init requests the list through a GetMessageListEvent
 * and hides the comment box until authorization completes. syncWeibo runs the Weibo authorize
 * flow, reveals the box, then fetches the user's profile on a background thread and sends it to
 * the server as an UpdateFBInfoEvent. mHandler routes responses by event class: a list response
 * replaces messageList and records cid, and a successful post triggers a fresh list request.
 * MsgAdapter draws messageList and opens MessageReplyActivity for a tapped message.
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
import com.bellero.maker.cn.demo2.MessageReplyActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddMessageEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetMessageListEvent;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
import com.bellero.maker.object.MessageObject;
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

public class Type1SinaMessageListView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Cast to Activity for finishing, transitions, Weibo authorization and starting activities, so
	 * this view must be hosted in an Activity.
	 */
	private Context _context;
	private TextView mTitle;
	private ListView mMsgList;
	private Button mBack, mLogin, mComment;
	private MsgAdapter mAdapter;
	private List<MessageObject> messageList = new ArrayList<MessageObject>();
	private EditText mEdit;
	private String aid;
	private String moid;
	private String apid;
	/**
	 * Set only from the cid element of a list response; it stays null until one arrives and is
	 * sent with each new message.
	 */
	private String cid;

	public Type1SinaMessageListView(Context context, AttributeSet attrs,
			String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1SinaMessageListView(Context context, String aid, String moid,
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
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_sina_message_list, this, true);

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
		
		mMsgList = (ListView) findViewById(R.id.message_list);
		mLogin = (Button) findViewById(R.id.sina_login);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.sina_comment);
		mAdapter = new MsgAdapter(_context);
		// The request is queued before setAdapter, but mAdapter already exists, which mHandler's
		// notifyDataSetChanged call relies on.
		GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid,
				moid, apid);
		mMsgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMsgEvent);
		mMsgList.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		// The comment box and send button stay hidden until authorization in syncWeibo completes,
		// and the login button is hidden at that point.
		mEdit.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);

		// While a session is still valid, authorization runs again at once, so the comment box can
		// appear without a tap on the login button.
		if (Weibo.getInstance().isSessionValid()) {
			syncWeibo();
		}

	}

	private void syncWeibo() {
		// Only the no-argument onComplete acts; exceptions, errors, cancellation and the Bundle
		// variant do nothing, which leaves the login button showing.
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
						mEdit.setVisibility(View.VISIBLE);
						mComment.setVisibility(View.VISIBLE);
						mLogin.setVisibility(View.GONE);

						// The profile fetch runs on a new thread; its reply only queues a server
						// event and touches no views.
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
													// Gender is mapped to the server's codes: "f"
													// becomes "2", "m" becomes "1", and any other value
													// stays "0".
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
													// The display name is URL-encoded as UTF-8 before
													// sending, the same way onClick encodes comment
													// text.
													userName = URLEncoder.encode(userName, "utf-8");
													String userID = json
															.getString("id");
													String userIcon = json
															.getString("profile_image_url");
													// A missing gender, name, id or profile_image_url
													// key makes getString throw JSONException, which is
													// caught, so no profile update is sent.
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus, a true "refresh" flag in the "refresh" preferences
		// triggers a list reload; clearing that whole preferences file afterwards makes the reload
		// happen once for each time the flag is set.
		if (hasFocus) {
			boolean result = _context.getSharedPreferences("refresh",
					Context.MODE_PRIVATE).getBoolean("refresh", false);
			if (result) {
				GetMessageListEvent mMsgEvent = new GetMessageListEvent(
						_context, aid, moid, apid);
				mMsgEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mMsgEvent);
				_context.getSharedPreferences("refresh", Context.MODE_PRIVATE)
						.edit().clear().commit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.sina_comment) {
			// Empty input sends nothing; otherwise the text is URL-encoded as UTF-8 and posted
			// with the current cid, and mHandler reloads the list once the post succeeds.
			if (mEdit.getText().length() > 0) {
				String comment = "";
				try {
					comment = URLEncoder.encode(mEdit.getText().toString(),
							"utf-8");
					AddMessageEvent replyEvent = new AddMessageEvent(_context,
							aid, Utility.getWMID(), apid, moid, cid, comment,
							null);
					replyEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(replyEvent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (view.getId() == R.id.sina_login) {
			syncWeibo();
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Messages are matched first by the event class name reported for them and then by
			// status; only SUCCESS is acted on for either event, and other event classes are
			// ignored.
			if (getClassName(msg).equals(GetMessageListEvent.class.getName())) {
				switch (msg.what) {
				case ConnectionEvent.SUCCESS: {
					DocumentBuilderFactory mBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder mBuilder = mBuilderFactory
								.newDocumentBuilder();
						Document mDoc = mBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = mDoc.getDocumentElement();
						NodeList mList = root.getElementsByTagName("list");
						// Unlike the paged search list, each list response replaces the whole
						// list.
						if (!messageList.isEmpty())
							messageList.clear();
						for (int i = 0; i < mList.getLength(); i++) {
							Element item = (Element) mList.item(i);
							MessageObject mMsgObject = new MessageObject();
							mMsgObject.setMessageData(item.getChildNodes());

							// alternate left and right bubbles
							if (i % 2 == 0)
								mMsgObject.type = MsgAdapter.TYPE_LEFT;
							else
								mMsgObject.type = MsgAdapter.TYPE_RIGHT;
							// Index parity sets the bubble side: three messages at indexes 0, 1
							// and 2 get left, right, left.
							messageList.add(mMsgObject);
						}
						mAdapter.notifyDataSetChanged();
						// The text of the first cid element, when present, becomes the target of
						// later posts; a response without one keeps the previous cid.
						Element ce2 = (Element) root
								.getElementsByTagName("cid").item(0);
						if (ce2 != null && ce2.getFirstChild() != null)
							cid = ce2.getFirstChild().getNodeValue();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
					break;
				}
			} else if (getClassName(msg).equals(AddMessageEvent.class.getName())) {
				switch (msg.what) {
				case ConnectionEvent.SUCCESS: {
					// A successful post reloads the list so the new message appears, and only then
					// clears the input, so a post that does not succeed keeps the typed text.
					GetMessageListEvent mMsgEvent = new GetMessageListEvent(
							_context, aid, moid, apid);
					mMsgEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMsgEvent);
					mEdit.setText("");
				}
					break;
				}
			}
		}
	};

	/**
	 * Reads the outer messageList directly; getItem and getItemId return placeholders.
	 */
	class MsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		/**
		 * Row types that mHandler stores in MessageObject.type; getView picks the row layout from
		 * them.
		 */
		private static final int TYPE_LEFT = 0;
		private static final int TYPE_RIGHT = 1;

		public MsgAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is discarded, so a recycled
			// bubble from the other side is never reused with the wrong layout; the ViewHolder is
			// rebuilt each time, and its tag is set but never read back here.
			int type = messageList.get(position).type;
			switch (type) {
			case TYPE_LEFT:
				convertView = mInflater.inflate(
						R.layout.view_type1_sina_message_list_left_item, null);
				break;
			case TYPE_RIGHT:
				convertView = mInflater.inflate(
						R.layout.view_type1_sina_message_list_right_item, null);
				break;
			default:
				break;
			}

			ViewHolder holder = new ViewHolder();
			holder.img = (PicImageView) convertView
					.findViewById(R.id.facebook_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.message_username);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.reply = (TextView) convertView
					.findViewById(R.id.reply_count);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.message_content_layout);
			convertView.setTag(holder);
			holder.name.setText(messageList.get(position).user_name);
			holder.content.setText(messageList.get(position).answer);
			holder.time.setText(messageList.get(position).user_time);
			// ct_count is parsed as an integer: a zero count shows "+", and any other count shows
			// the text as received.
			if (Integer.valueOf(messageList.get(position).ct_count) == 0)
				holder.reply.setText("+");
			else
				holder.reply.setText(messageList.get(position).ct_count);
			holder.img.setPic(messageList.get(position).user_pic);
			// Only the content area, not the whole row, opens the reply screen; it passes the
			// message's own moid, apid, cid and ct_id, aid from Utility, and the current title
			// text.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent1 = new Intent(_context,
							MessageReplyActivity.class);
					mIntent1.putExtra("aid", Utility.getAID());
					mIntent1.putExtra("moid",
							messageList.get(position).moid);
					mIntent1.putExtra("apid",
							messageList.get(position).apid);
					mIntent1.putExtra("cid",
							messageList.get(position).cid);
					mIntent1.putExtra("ct_id",
							messageList.get(position).ct_id);
					mIntent1.putExtra("title", mTitle.getText());
					_context.startActivity(mIntent1);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		PicImageView img;
		TextView content;
		TextView time;
		TextView reply;
		RelativeLayout layout;
	}
}
