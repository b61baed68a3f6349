/*
 * Sends a user's Facebook profile details as form fields under the order "set_fb_info" and reports
 * the outcome to a handler. The constructor fixes the field list. post() sends that list through
 * the inherited httpPost, queues a SUCCESS or ERROR message holding the raw response, and starts
 * the chained sub-event only after success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateFBInfoEvent extends ConnectionEvent {
	
	private String API_TYPE = "set_fb_info" ;
	/**
	 * Filled once in the constructor and reused unchanged on every post() call.
	 */
	private List<NameValuePair> nameValuePairs;
	private Context mContext = null;
	
	public UpdateFBInfoEvent(Context context,
			String aid,
			String wmid,
			String fb_id,
			String fb_name,
			String fb_sex,
			String fb_email,
			String profile_imageurl) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();          
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE)); 
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid)); 
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id)); 
		nameValuePairs.add(new BasicNameValuePair("fb_name", fb_name)); 
		// These three fields are added only when non-null, whereas aid, wmid, fb_id and fb_name
		// are always added.
		if (fb_sex!=null)
		nameValuePairs.add(new BasicNameValuePair("fb_sex", fb_sex)); 
		if (fb_email!=null)
		nameValuePairs.add(new BasicNameValuePair("fb_email", fb_email)); 
		if (profile_imageurl!=null)
		nameValuePairs.add(new BasicNameValuePair("profile_imageurl", profile_imageurl)); 
	}

	
	@Override
	public void post() {
		String resp = httpPost(nameValuePairs,mContext);
		if(resp.compareTo(CONNECTION_ERROR)!=0){
			
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				bundler.putString("class", UpdateFBInfoEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}

			// Runs after the handler message is queued; an error response ends the chain instead.
			if(mSubEvent!=null)
				mSubEvent.post();
		}else{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				bundler.putString("class", UpdateFBInfoEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}
				
		}
	}

}
