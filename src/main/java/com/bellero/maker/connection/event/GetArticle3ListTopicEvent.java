/*
 * Posts a "get_module_content" request with the same arguments as GetArticle3ListEvent, but start
 * is always sent and only search is optional. The reply from httpPost becomes a SUCCESS or ERROR
 * Message for mHandler, tagged with this class name so it can be told apart from the
 * near-identical list event. Success also triggers mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3ListTopicEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	/**
	 * The argument order is apid before moid, matching GetArticle3ListEvent, not the other
	 * siblings.
	 */
	public GetArticle3ListTopicEvent(Context context, String aid, String apid, String moid, String cid, String clt_id, String start, String search){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		// Unlike GetArticle3ListEvent, start is added even when null. With search null the request
		// holds seven pairs: order, aid, apid, moid, cid, clt_id and start.
		nameValuePairs.add(new BasicNameValuePair("start", start));
		if(search != null)
			nameValuePairs.add(new BasicNameValuePair("search", search));
		
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// Only an exact match with CONNECTION_ERROR counts as failure; every other reply is handed
		// on as success.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListTopicEvent.class.getName());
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
			// No sub event runs on this path, so a failure ends the whole chain.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListTopicEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
