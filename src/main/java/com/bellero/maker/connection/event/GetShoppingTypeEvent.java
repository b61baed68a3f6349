/*
 * Fetches one module's content, paged by a start value, by posting form fields through the
 * inherited httpPost. The fields are fixed at construction, so each page needs a new instance.
 * post forwards the raw reply to mHandler tagged SUCCESS or ERROR, and it runs the chained
 * mSubEvent only after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingTypeEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_module_content";

    public GetShoppingTypeEvent(Context context, String aid, String moid, String apid, String start) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        // Other module-content events share this order value and differ from this one only in
        // their remaining fields.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // start is always added here, unlike ReplyContentEvent, which leaves the field out when
        // start is null.
        nameValuePairs.add(new BasicNameValuePair("start", start));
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
                bundler.putString("class", GetShoppingTypeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            // The sub-event runs on this post's own thread after the message is queued, so the
            // handler may see this reply before or after the chained request finishes.
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetShoppingTypeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
