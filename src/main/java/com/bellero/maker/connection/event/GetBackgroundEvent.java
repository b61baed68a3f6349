/*
 * Sends the "get_theme" order with aid and pid, the only event here that uses pid. post() forwards
 * the reply to mHandler as a SUCCESS or ERROR Message, with this class name under "class". After
 * success it runs mSubEvent, so another request can follow this one.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBackgroundEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_theme";
	
	public GetBackgroundEvent(Context context, String aid, String pid){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// Three pairs are sent: order, aid and pid.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("pid", pid));
		
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// A reply differing from CONNECTION_ERROR by even one character is treated as success.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBackgroundEvent.class.getName());
				msg.setData(bundler);
				// The message is only queued here; handleMessage runs later on mHandler's looper
				// thread.
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			// When no handler is set, a failed call leaves no trace at all.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetBackgroundEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
