/*
 * Submits a booking order for slot bsid under aid, cid and wmid. The contact and booking fields
 * are sent only when they are non-empty. The reply is reported to the inherited handler as SUCCESS
 * or ERROR, and any sub event is chained after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddBookingEvent extends ConnectionEvent {
	private String API_TYPE = "add_content_booking_order";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	/**
	 * The order entry and the four ids are always sent. Each of name, tel, email, time, people and
	 * memo is left out when it equals "", so it is never sent as a blank field. For example, name
	 * "Lee" with the other five empty sends order, aid, cid, wmid, bsid and name only. A null in
	 * any of those six makes equals throw a NullPointerException.
	 */
	public AddBookingEvent(Context context, String aid, String cid, String wmid, String bsid,
			String name, String tel, String email, String time,
			String people, String memo) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
		if (!name.equals("")) nameValuePairs.add(new BasicNameValuePair("name", name));
		if (!tel.equals("")) nameValuePairs.add(new BasicNameValuePair("tel", tel));
		if (!email.equals("")) nameValuePairs.add(new BasicNameValuePair("email", email));
		// The time argument goes out under the key booktime.
		if (!time.equals("")) nameValuePairs.add(new BasicNameValuePair("booktime", time));
		if (!people.equals("")) nameValuePairs.add(new BasicNameValuePair("people", people));
		if (!memo.equals("")) nameValuePairs.add(new BasicNameValuePair("memo", memo));
	}

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// Only a reply equal to CONNECTION_ERROR is reported as ERROR, and the sub event is
		// skipped in that case.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
