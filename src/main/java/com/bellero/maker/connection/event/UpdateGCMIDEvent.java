/*
 * Sends a push registration ID for an aid as the "token" field of an "update_user_push_token"
 * request. post() calls the inherited httpPost with the fixed field list and queues SUCCESS or
 * ERROR on the handler with the raw response and this class name. It then runs any sub-event, but
 * only on success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateGCMIDEvent extends ConnectionEvent {
	
	private String API_TYPE = "update_user_push_token" ;
	private List<NameValuePair> nameValuePairs;
	private Context mContext = null;
	
	public UpdateGCMIDEvent(Context context,
			String aid,
			String reg_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();          
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE)); 
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("token", reg_id)); 
	}

	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs,mContext);
		// Any reply other than CONNECTION_ERROR counts as success; its content is not checked
		// here.
		if(resp.compareTo(CONNECTION_ERROR)!=0){
			
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				// The class name in the bundle lets a handler tell this reply apart from other
				// events' replies.
				bundler.putString("class", UpdateGCMIDEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}

			if(mSubEvent!=null)
				mSubEvent.post();
		}else{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				bundler.putString("class", UpdateGCMIDEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}
				
		}
	}

}
