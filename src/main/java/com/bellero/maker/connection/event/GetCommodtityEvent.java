/*
 * Posts a "get_module_content" request carrying cst_id and sg_id on top of aid, moid, apid and
 * cid. The reply from httpPost is passed to mHandler in a Message whose what is SUCCESS or ERROR,
 * and whose Bundle names this class. Only when the reply is not CONNECTION_ERROR does the chained
 * mSubEvent run afterward.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommodtityEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_module_content";
	
	/**
	 * All six values are added unconditionally. The call sends seven pairs, with "order" first and
	 * sg_id last.
	 */
	public GetCommodtityEvent(Context context, String aid, String moid, String apid, String cid, String cst_id, String sg_id){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// compareTo returning 0 means the strings are equal, so this branch is taken for every
		// reply except the sentinel.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetCommodtityEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null)
			{
				// Posting happens synchronously here, so post() returns only after the whole
				// success chain has finished its requests.
				mSubEvent.post();
			}
		}
		else
		{
			// Only the handler learns of a failure; nothing is retried.
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetCommodtityEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
