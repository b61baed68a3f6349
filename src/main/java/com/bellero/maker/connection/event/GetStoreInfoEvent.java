/*
 * Retrieves a store record using the get_bookings_store_info order. It posts the account, module
 * and item ids through the inherited httpPost. The constructor fixes the form fields, and post
 * hands the reply to mHandler unchanged. The "what" field is SUCCESS unless the reply equals
 * CONNECTION_ERROR, and only a success goes on to mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreInfoEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_bookings_store_info";

    /**
     * The argument order here is aid, moid, apid, cid. The shopping cart event takes aid, cid,
     * moid, apid, so each caller must match its own signature, because all the arguments are
     * strings and a mix-up still compiles.
     */
    public GetStoreInfoEvent(Context context, String aid, String moid, String apid, String cid) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        String resp = httpPost(nameValuePairs, mContext);
        if (resp.compareTo(CONNECTION_ERROR) != 0) {
            // Without a handler the reply is dropped, but the chained event still runs after a
            // success.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetStoreInfoEvent.class.getName());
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
                bundler.putString("class", GetStoreInfoEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
