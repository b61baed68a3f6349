/*
 * Submits a survey answer set under add_survey_list_content for aid, cid and wmid. Callers can
 * append answer fields with addNameValuePair before queuing. The reply is reported to the
 * inherited handler as SUCCESS or ERROR, and any sub event is chained after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddQuestionnaireEvent extends ConnectionEvent {
	private String API_TYPE = "add_survey_list_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public AddQuestionnaireEvent(Context context, String aid, String cid,
			String wmid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
	}
	
	/**
	 * Appends to the same list that post() sends, so it must be called before the event is queued.
	 * Adding a name twice sends both pairs.
	 */
	public void addNameValuePair(String name, String value) {
		nameValuePairs.add(new BasicNameValuePair(name, value));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Equality with CONNECTION_ERROR is the only failure test.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Runs on this worker thread after the SUCCESS message is queued.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
