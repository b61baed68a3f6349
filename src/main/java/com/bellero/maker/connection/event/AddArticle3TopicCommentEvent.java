/*
 * Posts an answer under the add_topic_list3_content order, keyed by aid, wmid, apid, moid, cid and
 * cl_id. The outcome is reported as a SUCCESS or ERROR message to the inherited handler, with the
 * raw reply as obj and this class's name under "class". After success, any chained sub event runs.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddArticle3TopicCommentEvent extends ConnectionEvent {
	private String API_TYPE = "add_topic_list3_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * Every argument is added in this order right after the order entry. None is checked or left
	 * out here.
	 */
	public AddArticle3TopicCommentEvent(Context context, String aid, String wmid, String apid, String moid, String cid,
			String cl_id, String answer) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Equality with CONNECTION_ERROR selects the ERROR branch; every other reply, even an
		// empty one, takes the SUCCESS branch.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				// The handler can read this name from getData() to tell this event's replies from
				// those of other event types that share it.
				bundler.putString("class", AddArticle3TopicCommentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				// The chained event runs on this same worker thread and only after success, so its
				// request starts only after this one has returned.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddArticle3TopicCommentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
