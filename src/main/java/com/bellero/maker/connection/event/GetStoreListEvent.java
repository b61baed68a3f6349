/*
 * Lists the stores in one module content category, one page at a time, by posting form fields
 * through the inherited httpPost. It uses the same order value as the other module-content
 * requests. It adds the category fields cid and cst_id, a fixed storelist flag and a paging start.
 * post delivers the reply string to mHandler with a SUCCESS or ERROR code and the class name, and
 * it starts mSubEvent only after a success.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreListEvent extends ConnectionEvent {
    private Context mContext;

    private List<NameValuePair> nameValuePairs;

    private String API_TYPE = "get_module_content";

    public GetStoreListEvent(Context context, String aid, String moid, String apid, String cid, String cst_id, String start) {
        this.mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
        // The storelist flag is always "1" in every request from this class. The plain
        // module-content events send neither this flag nor cst_id.
        nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
        // start is sent as given. The list is built once in the constructor, so each new page
        // needs a new event.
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
                bundler.putString("class", GetStoreListEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
            // A failed request never reaches this point, so a chain stops at the first connection
            // error.
            if (this.mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;

                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetStoreListEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
    }
}
