/*
 * Fetches module content for the given aid, moid and apid by posting through the inherited
 * httpPost. The constructor stores the context and builds the four form fields. Because post sends
 * the same list on every call, calling it again repeats the identical request. Results go to
 * mHandler as the raw response string with the class name in the data bundle, and a success then
 * runs mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUrlEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_module_content";

    public GetUrlEvent(Context context, String aid, String moid, String apid) {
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
                // Message.obtain(mHandler) takes a pooled message that is already targeted at the
                // handler, so sendMessage needs no further setup.
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetUrlEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // Errors still notify the handler but never run the sub-event.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetUrlEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
