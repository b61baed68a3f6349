package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests "get_hospital_clinic_pic" for one cid and reports the result to mHandler.
 */
public class GetHospitalImgEvent extends ConnectionEvent {
	
    private String API_TYPE = "get_hospital_clinic_pic";
	
    private Context mContext;	
    private List<NameValuePair> nameValuePairs;
    
    public GetHospitalImgEvent(Context context,String aid,String apid,String moid,String cid){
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
		
		// Only the exact string "Error" means failure; every other response, even empty, goes out
		// as 10001.
		if(resp.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = SUCCESS; // request completed
				msg.obj= resp;
				bundler= new Bundle();
				// The class name in the bundle lets one handler tell this reply apart from the
				// others with the same what code.
				bundler.putString("class", GetHospitalImgEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// mSubEvent is posted only on success, on this same thread, after the message is
			// queued.
			if(mSubEvent != null)
				mSubEvent.post();
	
		} else {
			if(mHandler != null) {
				msg= Message.obtain(mHandler);
				msg.what = ERROR; // request failed
				msg.obj= resp;
				bundler= new Bundle();
				bundler.putString("class", GetHospitalImgEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}			
		}		
	}
}
