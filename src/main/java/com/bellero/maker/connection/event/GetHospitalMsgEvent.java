package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests "get_hospital_clinic_info" for one cid and passes the raw response to mHandler.
 */
public class GetHospitalMsgEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_hospital_clinic_info";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetHospitalMsgEvent(Context context,String aid,String apid,String moid,String cid){
    	mContext = context;
    	nameValuePairs = new ArrayList<NameValuePair>();
    	
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));	
        nameValuePairs.add(new BasicNameValuePair("aid", aid));	
        nameValuePairs.add(new BasicNameValuePair("apid", apid));	
        nameValuePairs.add(new BasicNameValuePair("moid", moid));	
        nameValuePairs.add(new BasicNameValuePair("cid", cid));			
    }

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		Message msg;
		Bundle bundler;
		
		// Failure is known only by the exact text "Error"; every other value, even empty, goes out
		// as 10001.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// The handler tells this reply from the other events by the "class" entry, not by
				// msg.what.
				bundler.putString("class", GetHospitalMsgEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The chain goes on only after success; on failure mSubEvent is never posted.
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetHospitalMsgEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
