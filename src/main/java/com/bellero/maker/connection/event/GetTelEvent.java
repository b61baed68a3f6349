/*
 * Fetches a module's content for aid, moid and apid by posting through the inherited httpPost. Its
 * form fields match those of GetUrlEvent and GetYoutubeEvent exactly. Only the class name placed
 * in the reply bundle differs, and that name is how a handler tells the replies apart. post
 * reports the raw response to mHandler and runs mSubEvent after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTelEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_module_content";

    public GetTelEvent(Context context, String aid, String moid, String apid) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
                // The request is identical to the other module-content events, so this tag is the
                // only way a shared handler can route the reply.
                bundler.putString("class", GetTelEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // In this branch the reply equals CONNECTION_ERROR, so obj carries that marker text
            // rather than a server body.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetTelEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
