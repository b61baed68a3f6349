/*
 * Posts an answer under the same add_topic_list_content order that AddNewTopicEvent uses, but this
 * event always adds a re_ct_id field. The reply is reported to the inherited handler as SUCCESS or
 * ERROR, tagged with this class's name. Any sub event is chained after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddMessageEvent extends ConnectionEvent {
	private String API_TYPE = "add_topic_list_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public AddMessageEvent(Context context, String aid, String wmid, String apid, String moid, String cid,
			String answer, String re_ct_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
		// A null re_ct_id is sent as "0"; any other value, including "", is sent as given. So the
		// field is present in every request from this event.
		if (re_ct_id == null)
			nameValuePairs.add(new BasicNameValuePair("re_ct_id", "0"));
		else
			nameValuePairs.add(new BasicNameValuePair("re_ct_id", re_ct_id));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// The ERROR message carries the CONNECTION_ERROR string itself as obj.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Runs only after success, synchronously on this worker thread.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
