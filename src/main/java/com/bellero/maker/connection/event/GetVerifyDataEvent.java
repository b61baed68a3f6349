/*
 * Requests the account data for one aid through the inherited httpPost, after it turns on the base
 * class's verify flag. Unlike the other events, it tests for failure against the literal "Error"
 * rather than CONNECTION_ERROR. It also reports with the literal codes 10001 and 10004 instead of
 * SUCCESS and ERROR. The raw reply goes to mHandler with the class name, and a success also runs
 * mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVerifyDataEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_account";

    public GetVerifyDataEvent(Context context, String aid) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
    }

    @Override
    public void post() {
        // This call must come before httpPost so that the flag is in effect for this request.
        setVerify(true);
        String resp = httpPost(nameValuePairs, mContext);
        // Only a reply that is exactly "Error" takes the failure branch. Every other reply,
        // whatever its content, is passed on under 10001.
        if (resp.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetVerifyDataEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                // Handlers must match the literal 10004 to catch this event's failure.
                msg.what = 10004;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetVerifyDataEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
