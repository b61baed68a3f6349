/*
 * Looks up wmid information by posting an account id, a fixed mobile type and a caller-supplied id
 * through the inherited httpPost. The constructor builds the form once. post sends it and delivers
 * the raw reply to mHandler under SUCCESS or ERROR with the class name, and after a success it
 * continues with mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetWMIDEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_wmid_info";

    public GetWMIDEvent(Context context, String aid, String fb_id) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // The mobile_type value is always "android" for every request from this class.
        nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
        // The fb_id argument is sent under the mobile_imei key, so whatever the caller passes as
        // fb_id is what the server receives as mobile_imei.
        nameValuePairs.add(new BasicNameValuePair("mobile_imei", fb_id));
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
                bundler.putString("class", GetWMIDEvent.class.getName());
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
                bundler.putString("class", GetWMIDEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
