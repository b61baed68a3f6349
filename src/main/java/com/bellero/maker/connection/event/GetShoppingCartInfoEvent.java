/*
 * Requests the information for one shopping cart. It posts a fixed set of form fields through the
 * inherited httpPost. The constructor builds the parameter list once, and post sends it and
 * reports the result to the inherited mHandler as a message whose obj is the raw response text. A
 * success also runs the chained mSubEvent, so events can run in sequence, while a failure ends the
 * chain.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartInfoEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_shopcar_message";

    public GetShoppingCartInfoEvent(Context context, String aid, String cid, String moid, String apid) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        // The "order" field names the server operation. The other fields identify the request,
        // with cid added last.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        String resp = httpPost(nameValuePairs, mContext);
        // Any response other than the CONNECTION_ERROR marker counts as a success, whatever its
        // content.
        if (resp.compareTo(CONNECTION_ERROR) != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                // The "class" entry lets one handler that serves several events tell which event a
                // reply belongs to.
                bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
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
                bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
