/*
 * Sends a "get_module_content" order with seven fixed parameters, ending in clt_id and cl_id,
 * through the inherited httpPost. The reply string is wrapped in a SUCCESS or ERROR Message for
 * mHandler, depending on whether it equals CONNECTION_ERROR. A successful call then runs
 * mSubEvent, so events can be chained one after another.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3ListContentEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	public GetArticle3ListContentEvent(Context context, String aid, String moid, String apid, String cid, String clt_id, String cl_id){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// Several events here send this same order; only the parameter set and the "class" tag in
		// the reply tell them apart.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));		
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				// Message.obtain(mHandler) takes a pooled Message whose target is already
				// mHandler, so sendMessage delivers it on that handler's thread.
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The sub event runs on the thread that called post(), after this result has been
			// queued, and never runs when the connection fails.
			if(mSubEvent != null)
			{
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
				bundler.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
