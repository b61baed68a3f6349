/*
 * Sends "get_module_content" with aid, moid and apid, then reports the reply to mHandler as
 * SUCCESS or ERROR. Success is decided by an exact string comparison with CONNECTION_ERROR.
 * Because the request body matches GetArticle3TypeEvent and GetFaceBookEvent, the class name
 * stored under "class" is what separates these replies in a handler. On success mSubEvent is
 * posted next.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingStoreEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	public GetBookingStoreEvent(Context context, String aid, String moid, String apid){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// The request has four pairs, with "order" first.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				// This tag is the only field that tells this reply apart from those of
				// GetArticle3TypeEvent and GetFaceBookEvent.
				bundler.putString("class", GetBookingStoreEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				// This runs after the success message is queued, on the same thread as post().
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
				bundler.putString("class", GetBookingStoreEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
