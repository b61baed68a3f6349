/*
 * Sends the del_shopcar_order request for one oc_id under the given aid through the inherited
 * blocking httpPost. post() reports ERROR or SUCCESS to the handler with the response text and
 * this class's name, then on success runs the chained sub event.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelOrderEvent extends ConnectionEvent {
	private String API_TYPE = "del_shopcar_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public DelOrderEvent(Context context,String aid,String oc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
	}


	
	public void post() {
		String input = httpPost(this.nameValuePairs,mContext);
		

		// The sentinel only comes back after httpPost has used up its tries or hit a non-200
		// status.
		if(input.compareTo(ConnectionEvent.CONNECTION_ERROR) == 0){
			if(mHandler!=null){
				Message msg = Message.obtain(this.mHandler);
				msg.what = ERROR;
				msg.obj = input;
				Bundle bundler = new Bundle();
				bundler.putString("class",DelOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}else{
			//inform the other handler
			if(mHandler!=null){
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = input;
				Bundle bundler = new Bundle();
				bundler.putString("class",DelOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			//inform the sub event
			if(mSubEvent!=null){
				// A failed delete stops the chain here.
				mSubEvent.post();
			}
			
			
		}
	}
}
