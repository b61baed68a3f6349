/*
 * Posts an answer under the add_topic_list_content order, keyed by aid, wmid, apid, moid and cid.
 * Unlike AddMessageEvent, it sends no re_ct_id field. The reply is reported to the inherited
 * handler tagged with this class's name, and any sub event is chained after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddNewTopicEvent extends ConnectionEvent {
	private String API_TYPE = "add_topic_list_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * All six arguments are added as given, after the order entry; none is checked or dropped.
	 */
	public AddNewTopicEvent(Context context, String aid, String wmid, String apid, String moid, String cid,
			String answer) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Any reply other than CONNECTION_ERROR is treated as success.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddNewTopicEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub event's request starts on this same thread only after this one has finished.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddNewTopicEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
