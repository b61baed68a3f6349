/*
 * Builds a "get_module_content" request whose start and search parameters are optional, posts it
 * through httpPost, and sends the reply to mHandler. The outcome is sent as SUCCESS or ERROR,
 * tagged with this class's name. A chained mSubEvent follows only on success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3ListEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	/**
	 * The arguments come in the order aid, apid, moid, unlike most sibling events, which take moid
	 * before apid. All are Strings, so swapping them still compiles but sends the wrong values.
	 */
	public GetArticle3ListEvent(Context context, String aid, String apid, String moid, String cid, String clt_id, String start, String search){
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
		// A null start or search leaves that pair out of the request. For example, start=null and
		// search="abc" sends seven pairs: order, aid, apid, moid, cid, clt_id and search.
		if(start != null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		if(search != null)
			nameValuePairs.add(new BasicNameValuePair("search", search));
		
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// A reply equal to CONNECTION_ERROR is still forwarded as msg.obj, so the handler receives
		// the sentinel itself on failure.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListEvent.class.getName());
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
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3ListEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
