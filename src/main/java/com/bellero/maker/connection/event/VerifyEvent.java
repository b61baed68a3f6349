/*
 * Asks the server, with the order "get_aid_token", about an aid and token pair and reports back to
 * a handler. post() sets the verify flag and sends the form. It then queues code 10001 with the
 * response on success or 10004 on failure, and runs any sub-event only on success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyEvent extends ConnectionEvent {
	
	private String API_TYPE = "get_aid_token" ;
	private List<NameValuePair> nameValuePairs;
	private Context mContext = null;
	
	public VerifyEvent(Context context,
			String aid,
			String token) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();          
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE)); 
		nameValuePairs.add(new BasicNameValuePair("aid", aid)); 
		nameValuePairs.add(new BasicNameValuePair("token", token)); 
	}

	
	@Override
	public void post() {
		// Set before httpPost runs, so the flag is already in place during the request.
		setVerify(true);
		String resp = httpPost(nameValuePairs,mContext);
		// Failure here is the literal "Error", not the CONNECTION_ERROR constant the other events
		// compare with.
		if(resp.compareTo("Error")!=0){
			
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				bundler.putString("class", VerifyEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}

			if(mSubEvent!=null)
				mSubEvent.post();
		}else{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = resp;
				
				Bundle bundler = new Bundle();
				bundler.putString("class", VerifyEvent.class.getName());
				msg.setData(bundler);
				
				mHandler.sendMessage(msg);
			}
				
		}
	}

}
