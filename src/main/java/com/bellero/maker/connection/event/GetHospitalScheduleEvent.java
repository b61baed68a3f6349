package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends "get_module_content" with cid and hcid added to the module keys, so the server can narrow
 * the content by them.
 */
public class GetHospitalScheduleEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_module_content";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetHospitalScheduleEvent(Context context,String aid,String apid,String moid,String cid,String hcid){
    	mContext = context;
    	nameValuePairs = new ArrayList<NameValuePair>();
    	
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));	
        nameValuePairs.add(new BasicNameValuePair("aid", aid));	
        nameValuePairs.add(new BasicNameValuePair("apid", apid));	
        nameValuePairs.add(new BasicNameValuePair("moid", moid));	
        nameValuePairs.add(new BasicNameValuePair("cid", cid));	
        nameValuePairs.add(new BasicNameValuePair("hcid", hcid));					
    }

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		Message msg;
		Bundle bundler;
		
		// An exact "Error" is the only failure signal; case or whitespace changes make it count as
		// success.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// The handler tells which request this is by this class name, since other events
				// use the same order and the same what codes.
				bundler.putString("class", GetHospitalScheduleEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// mSubEvent is posted only after success and after the message is queued.
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetHospitalScheduleEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
