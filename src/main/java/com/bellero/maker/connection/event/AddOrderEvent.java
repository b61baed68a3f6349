/*
 * Adds an item to a cart order under add_shopcar_order, keyed by aid, wmid, fb_id, apid, moid,
 * cid, cst_id and sg_id with a quantity. The outcome is reported to the inherited handler as a
 * SUCCESS or ERROR message whose "class" entry is this class's name. After success, any chained
 * sub event runs.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddOrderEvent extends ConnectionEvent {
	private String API_TYPE = "add_shopcar_order";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * count is a String and is sent as given, so nothing here checks that it is numeric or
	 * positive. Every argument is added in this order after the order entry, with none dropped.
	 */
	public AddOrderEvent(Context context, String aid, String wmid, String fb_id, String apid, String moid,
			String cid, String cst_id, String sg_id, String count) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("count", count));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// The CONNECTION_ERROR reply is the one failure signal; any other reply string reaches the
		// handler as SUCCESS.
		if (resp.compareTo(CONNECTION_ERROR) != 0 ) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Runs only on the success path, synchronously on this worker thread.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
