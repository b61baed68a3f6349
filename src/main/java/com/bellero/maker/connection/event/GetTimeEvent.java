/*
 * Asks the server for the time by posting the order field and an account id through the inherited
 * httpPost. Unlike most events here, it takes no ids from the caller. Instead, aid comes from
 * Utility.getAID() when the event is constructed. post returns the raw reply to mHandler tagged
 * SUCCESS or ERROR, and it chains to mSubEvent only after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bellero.maker.tool.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTimeEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_time";

    public GetTimeEvent(Context context) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // The id is read once here, so a later change to it does not affect an event that is
        // already built.
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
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
                bundler.putString("class", GetTimeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            // Chaining here lets the following request start only once this one has got through.
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetTimeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
