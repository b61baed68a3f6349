package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a "get_module_content" request for the given aid, apid and moid and reports the outcome to
 * mHandler.
 */
public class GetHospitalEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_module_content";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetHospitalEvent(Context context,String aid,String apid,String moid){
    	mContext = context;
    	nameValuePairs = new ArrayList<NameValuePair>();
    	
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));	
        nameValuePairs.add(new BasicNameValuePair("aid", aid));	
        nameValuePairs.add(new BasicNameValuePair("apid", apid));	
        nameValuePairs.add(new BasicNameValuePair("moid", moid));		
    }

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		Message msg;
		Bundle bundler;
		
		// httpPost is taken to return the literal "Error" on failure; any other text, even empty,
		// counts as success. A null resp would throw here.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// The handler tells which event answered from this class name, since 10001 and
				// 10004 are shared by all events.
				bundler.putString("class", GetHospitalEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The chained event runs only after success, so a failure stops the chain.
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetHospitalEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
