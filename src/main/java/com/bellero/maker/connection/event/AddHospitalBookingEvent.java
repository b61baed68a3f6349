/*
 * Submits a hospital booking for hcid under aid, cid and wmid, leaving out any empty patient or
 * booking field. The reply is reported to the inherited handler as a SUCCESS or ERROR message
 * tagged with this class's name. On success, any chained sub event runs on the same thread.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddHospitalBookingEvent extends ConnectionEvent {
	private String API_TYPE = "add_content_hospital_order";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * The order entry and the four ids are always sent. Each of name, tel, email, booktime, sex
	 * and memo is added only when it is not "". For example, tel "123" and sex "F" with the rest
	 * empty sends order, aid, cid, wmid, hcid, tel and sex. A null for any of those six throws
	 * from equals before the event is ever queued.
	 */
	public AddHospitalBookingEvent(Context context, String aid, String cid, String wmid, String hcid,
			String name, String tel, String email, String booktime,
			String sex, String memo) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
		if (!name.equals("")) nameValuePairs.add(new BasicNameValuePair("name", name));
		if (!tel.equals("")) nameValuePairs.add(new BasicNameValuePair("tel", tel));
		if (!email.equals("")) nameValuePairs.add(new BasicNameValuePair("email", email));
		if (!booktime.equals("")) nameValuePairs.add(new BasicNameValuePair("booktime", booktime));
		if (!sex.equals("")) nameValuePairs.add(new BasicNameValuePair("sex", sex));
		if (!memo.equals("")) nameValuePairs.add(new BasicNameValuePair("memo", memo));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// A reply matching CONNECTION_ERROR is reported as ERROR with that string as obj; no sub
		// event runs then.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddHospitalBookingEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// Runs on this worker thread, after the SUCCESS message has been queued.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddHospitalBookingEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
