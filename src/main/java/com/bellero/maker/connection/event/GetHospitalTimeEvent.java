package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Like the schedule request, with "week" added; all seven keys go as form fields in the order
 * added.
 */
public class GetHospitalTimeEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_module_content";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetHospitalTimeEvent(Context context,String aid,String apid,String moid,String cid,String hcid,String week){
    	mContext = context;
    	nameValuePairs = new ArrayList<NameValuePair>();
    	
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));	
        nameValuePairs.add(new BasicNameValuePair("aid", aid));	
        nameValuePairs.add(new BasicNameValuePair("apid", apid));	
        nameValuePairs.add(new BasicNameValuePair("moid", moid));	
        nameValuePairs.add(new BasicNameValuePair("cid", cid));	
        nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
        nameValuePairs.add(new BasicNameValuePair("week", week));			
    }

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		Message msg;
		Bundle bundler;
		
		// Only the exact response "Error" is a failure; a null resp would throw before either
		// branch.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// Several events send "get_module_content", so the handler needs this class name
				// to tell the replies apart.
				bundler.putString("class", GetHospitalTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The sub-event runs on this same thread, only when the request did not return
			// "Error".
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetHospitalTimeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
