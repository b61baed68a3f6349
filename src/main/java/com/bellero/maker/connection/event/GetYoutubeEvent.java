/*
 * Fetches module content for one aid, moid and apid through the inherited httpPost, using the
 * shared get_module_content order. The request is the same as in GetTelEvent and GetUrlEvent. The
 * class name put into the reply bundle is what lets a handler treat this reply as this event's
 * own. post forwards the raw response to mHandler as SUCCESS or ERROR and runs mSubEvent only
 * after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetYoutubeEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_module_content";

    public GetYoutubeEvent(Context context, String aid, String moid, String apid) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
    }

    @Override
    public void post() {
        // post waits for httpPost to return the reply string before it queues anything for the
        // handler's thread.
        String resp = httpPost(nameValuePairs, mContext);
        if (resp.compareTo(CONNECTION_ERROR) != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                // Without this tag, a handler shared with the other module-content events could
                // not tell this reply from theirs.
                bundler.putString("class", GetYoutubeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetYoutubeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
