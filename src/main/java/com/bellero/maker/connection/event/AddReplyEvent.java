/*
 * Posts a reply under add_reply_list_content, keyed by aid, wmid, apid, moid and cid with the
 * answer text. The server reply goes to the inherited handler as a SUCCESS or ERROR message tagged
 * with this class's name. On success, any chained sub event runs next.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReplyEvent extends ConnectionEvent {
	private String API_TYPE = "add_reply_list_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * All arguments are added as given, after the order entry; none is checked or left out.
	 */
	public AddReplyEvent(Context context, String aid, String wmid, String apid, String moid, String cid,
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
		// Only a reply equal to CONNECTION_ERROR is reported as ERROR, and no sub event runs in
		// that case.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddReplyEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The chained request runs synchronously on this thread after success.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddReplyEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
