/*
 * Posts the "get_bookings_store_info" order with aid, moid, apid and cid, and relays the reply to
 * mHandler. A SUCCESS message carries the reply unless it equals CONNECTION_ERROR, in which case
 * an ERROR message carries it instead. Each message is tagged with this class name. A chained
 * mSubEvent runs only after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingInfoEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_bookings_store_info";
	
	/**
	 * GetBookingTopEvent takes the same four ids but sends a different order value.
	 */
	public GetBookingInfoEvent(Context context, String aid, String moid, String apid, String cid){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				// Message.obtain reuses a pooled Message already targeted at mHandler; the fields
				// set below fill it before it is queued.
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				// The sub event runs even when mHandler is null, so a chain proceeds without
				// anyone observing intermediate replies.
				mSubEvent.post();
			}
		}
		else
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
