/*
 * Fetches the reply list for one item identified by aid, apid, moid and cid, with optional paging,
 * through the inherited httpPost. The constructor builds the form fields once and adds start only
 * when one is given. post sends the fields and hands the raw reply to mHandler as SUCCESS or
 * ERROR, tagged with the class name. It runs mSubEvent only after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplyContentEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_reply_list";

    /**
     * The argument order is aid, apid, moid, cid, start. Because all of them are strings, swapping
     * apid and moid still compiles.
     */
    public ReplyContentEvent(Context context, String aid, String apid, String moid, String cid, String start) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // A null start leaves the field out of the request. Any non-null value, even an empty
        // string, is sent as it is.
        if (start != null) {
            nameValuePairs.add(new BasicNameValuePair("start", start));
        }
    }

    @Override
    public void post() {
        String resp = httpPost(nameValuePairs, mContext);
        if (resp.compareTo(CONNECTION_ERROR) != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", ReplyContentEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            // A connection error skips this step, so no chained event runs after a failed reply
            // fetch.
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", ReplyContentEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
