/*
 * Asks the server for the account record of one aid. The reply goes to the handler inherited from
 * ConnectionEvent, tagged with this class's name; after a successful reply, any chained sub event
 * runs on the same thread.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountEvent extends ConnectionEvent {
	private String API_TYPE = "get_account";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public AccountEvent(Context context, String aid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// A reply equal to CONNECTION_ERROR is the only failure case. Any other string counts as
		// success and is passed on unchanged as msg.obj.
		if (resp.compareTo(CONNECTION_ERROR) != 0 ) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AccountEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				// Runs only after success and synchronously on this worker thread, so it starts
				// once the message above is queued, not once the handler has processed it.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AccountEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
