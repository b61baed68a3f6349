/*
 * Asks the API for a client's module list, keyed only by aid. post() runs the inherited blocking
 * httpPost and forwards the outcome to the handler as an ERROR or SUCCESS message with the
 * response text and this class's name. After a success it runs the chained sub event.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientModuleEvent extends ConnectionEvent {
	private String API_TYPE = "get_client_module_list";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public ClientModuleEvent(Context context,String aid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
	}
	

	public void post() {
		String input = httpPost(this.nameValuePairs,mContext);
		
		
		
		// On the error branch, msg.obj holds the sentinel text itself, not a server body.
		if(input.compareTo(ConnectionEvent.CONNECTION_ERROR) == 0){
			if(mHandler!=null){
				Message msg = Message.obtain(this.mHandler);
				msg.what = ERROR;
				msg.obj = input;
				Bundle bundler = new Bundle();
				bundler.putString("class",ClientModuleEvent.class.getName());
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
				bundler.putString("class",ClientModuleEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			//inform the sub event
			if(mSubEvent!=null){
				// The sub event is skipped on failure, so any requests chained after this one
				// never run.
				mSubEvent.post();
			}
			
			
		}
	}

}
