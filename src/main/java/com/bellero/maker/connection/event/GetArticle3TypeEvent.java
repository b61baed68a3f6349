/*
 * Requests "get_module_content" with only aid, moid and apid, and forwards the raw reply to
 * mHandler. The reply goes out as SUCCESS unless it equals CONNECTION_ERROR, in which case it goes
 * out as ERROR. The request body is the same as in GetBookingStoreEvent and GetFaceBookEvent; only
 * the "class" tag in the Bundle differs.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3TypeEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	public GetArticle3TypeEvent(Context context, String aid, String moid, String apid){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// Four pairs are sent, with "order" first.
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
				// The handler must look at this class name to know which parser fits msg.obj,
				// because the order and parameters match other events.
				bundler.putString("class", GetArticle3TypeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				// Chained events run one after another on the caller's thread, each only after its
				// predecessor succeeded.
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
				bundler.putString("class", GetArticle3TypeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
