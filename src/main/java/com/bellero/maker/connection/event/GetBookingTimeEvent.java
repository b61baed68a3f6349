/*
 * Posts a "get_module_content" request that adds bsid and week to the common aid, moid, apid and
 * cid identifiers. The reply from httpPost is relayed to mHandler as SUCCESS or ERROR, tagged with
 * this class name. A successful call hands control to mSubEvent, which makes this event usable as
 * one link in a sequence of requests.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingTimeEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	/**
	 * Arguments are stored as given, so week is sent in whatever text form the caller passes.
	 */
	public GetBookingTimeEvent(Context context, String aid, String moid, String apid, String cid, String bsid, String week){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// Seven pairs are sent in total: order, aid, moid, apid, cid, bsid and week.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
		nameValuePairs.add(new BasicNameValuePair("week", week));
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// Failure means the reply equals CONNECTION_ERROR exactly; on failure both the handler
		// message and the sub event depend on this check.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			// The ERROR message still carries the sentinel string as obj, so a handler can log or
			// compare it.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBookingTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
