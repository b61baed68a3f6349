package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests "get_content_shopcar_order" with wmid, fb_id and cid; the response text goes to
 * mHandler untouched.
 */
public class GetOrderEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_content_shopcar_order";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetOrderEvent(Context context,String aid,String wmid,String fb_id,String cid){
    	mContext = context;
    	nameValuePairs = new ArrayList<NameValuePair>();
    	
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));	
        nameValuePairs.add(new BasicNameValuePair("aid", aid));	
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));	
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));	
        nameValuePairs.add(new BasicNameValuePair("cid", cid));					
    }

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		Message msg;
		Bundle bundler;
		
		// Failure is known only by the exact string "Error"; every other response goes out as
		// 10001.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// The handler tells which request answered by this class name, since all events
				// share 10001 and 10004.
				bundler.putString("class", GetOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The sub-event is posted only on success, after the message is queued.
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
