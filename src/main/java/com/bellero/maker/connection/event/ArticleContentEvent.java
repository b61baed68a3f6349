/*
 * Fetches one module's content from the API. The constructor fixes the query parameters once, and
 * post() runs the blocking request through the inherited httpPost. It then reports the result to
 * the handler and, only on success, runs the chained sub event. The handler gets a Message whose
 * what is ERROR or SUCCESS, whose obj is the response text, and whose data Bundle carries this
 * class's name under "class".
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleContentEvent extends ConnectionEvent {
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public ArticleContentEvent(Context context,String aid,String moid,String apid,String start,String search) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// start and search are optional: a null value leaves its key out of the query instead of
		// sending it.
		if(start!=null){
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		if(search!=null){
			nameValuePairs.add(new BasicNameValuePair("search", search));
		}
	}
	
	
	public void post() {
		String input = httpPost(this.nameValuePairs,mContext);
		
		
		
		// httpPost reports failure, after its own retries, by returning the CONNECTION_ERROR
		// sentinel. Any other text counts as a server reply.
		if(input.compareTo(ConnectionEvent.CONNECTION_ERROR) == 0){
			if(mHandler!=null){
				Message msg = Message.obtain(this.mHandler);
				msg.what = ERROR;
				msg.obj = input;
				Bundle bundler = new Bundle();
				// The class name lets one shared handler tell which event a message came from.
				bundler.putString("class",ArticleContentEvent.class.getName());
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
				bundler.putString("class",ArticleContentEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			//inform the sub event
			if(mSubEvent!=null){
				// The sub event runs on this same thread, after the success message is queued. A
				// chain of events therefore runs in order and stops at the first one that fails.
				mSubEvent.post();
			}
			
			
		}
	}

}
