/*
 * Submits a completed cart order by posting the buyer's contact details, the total and several ids
 * through the inherited httpPost. Before the list is built, the constructor turns an empty email,
 * address or memo into the text "null", so all eleven keys are always sent. post sends the form
 * and returns the raw reply to mHandler as SUCCESS or ERROR with the class name. After a success
 * it starts mSubEvent.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendOrderEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "add_shopcar_order_over";

    /**
     * email, address and memo must not be null, because calling equals on a null reference throws
     * a NullPointerException. The other strings are added without any check.
     */
    public SendOrderEvent(Context context, String aid, String wmid, String fb_id, String cid,
                          String name, String tel, String email, String address, String memo, String sg_total) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        // sg_total is passed through exactly as the caller's string. Nothing here formats or
        // checks it.
        nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
        // An empty email is sent as the four-letter text "null" rather than left blank. For
        // example, "" becomes email=null, while any other value is sent unchanged. The same rule
        // applies to address and memo below.
        if (email.equals("")) {
            nameValuePairs.add(new BasicNameValuePair("email", "null"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("email", email));
        }
        if (address.equals("")) {
            nameValuePairs.add(new BasicNameValuePair("address", "null"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("address", address));
        }
        if (memo.equals("")) {
            nameValuePairs.add(new BasicNameValuePair("memo", "null"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("memo", memo));
        }
        // fb_id is added after the three optional fields, so it always comes last in the form.
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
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
                bundler.putString("class", SendOrderEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            // The chained event runs only once the order has been sent without a connection error.
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", SendOrderEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
