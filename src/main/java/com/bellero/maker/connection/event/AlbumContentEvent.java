/*
 * Fetches module content for one aid, moid and apid under get_module_content. The raw reply is
 * handed to the inherited handler as a SUCCESS or ERROR message tagged with this class's name.
 * After success, any chained sub event runs on the same thread.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumContentEvent extends ConnectionEvent {
	private String API_TYPE = "get_module_content";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	public AlbumContentEvent(Context context, String aid, String moid, String apid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Any reply other than CONNECTION_ERROR, including "", takes the success branch.
		if (resp.compareTo(CONNECTION_ERROR) != 0 ) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AlbumContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub event runs only after success, and only after the message above has been
			// queued.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AlbumContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
