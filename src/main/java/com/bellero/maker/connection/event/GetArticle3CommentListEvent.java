/*
 * Sends the "get_topic_list3" order with seven form parameters fixed in the constructor, then
 * reports the outcome to mHandler as an Android Message. post() calls the inherited httpPost, and
 * treats any reply that is not the CONNECTION_ERROR string as success. On success it queues a
 * SUCCESS message carrying the raw reply and then runs the chained mSubEvent. On failure it queues
 * an ERROR message, and the chain stops there.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3CommentListEvent extends ConnectionEvent{
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private String API_TYPE = "get_topic_list3";
		
	public GetArticle3CommentListEvent(Context context, String aid, String moid, String apid, String cid, String cl_id, String start){
		super();
		mContext = context;
		
		//Setting parameters
		nameValuePairs = new ArrayList<NameValuePair>();
		// "order" names the server operation and always goes first; the other six values are added
		// whether or not they are null.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
		nameValuePairs.add(new BasicNameValuePair("start", start));		
	}
	
	@Override
	public void post() {
		String recvMessage = httpPost(nameValuePairs, mContext);
		
		// The comparison is an exact string match against the sentinel, so a partial or garbled
		// reply still takes the success path.
		if(recvMessage.compareTo(CONNECTION_ERROR) != 0)
		{		
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				// The "class" entry lets one handler shared by many events tell which request a
				// reply belongs to.
				bundler.putString("class", GetArticle3CommentListEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// sendMessage only queues the message, so the sub event may start its own request
			// before the handler has read this reply.
			if(mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = recvMessage;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3CommentListEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}

}
