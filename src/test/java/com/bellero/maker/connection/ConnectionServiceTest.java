/*
 * Checks the round trip through the singleton ConnectionService: an event queued with addAction is
 * posted to the test backend, and its reply reaches a main-looper Handler that stores a copy of
 * each message in replies. The first test also checks the common request parameters, including an
 * auth_id taken from the shifted server time. The second test points the host at a closed port so
 * the first post fails. It then points the host back at the backend and retries through the error
 * dialog's positive button.
 */
package com.bellero.maker.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.connection.event.GetTimeEvent;
import com.bellero.maker.tool.Utility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConnectionServiceTest extends AppTestCase {
    /**
     * Both tests read replies in order: index 0 is the first reply and index 1 is the retried one.
     */
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Looper recycles a Message after handleMessage returns, so the test keeps a copy and
            // not the message itself.
            Message copy = Message.obtain(msg);
            replies.add(copy);
        }
    };

    private static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes());
        // Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits, so a
        // digest whose first byte is 0x0a prints as "0a…" and not "a…".
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void eventReachesApiHostWithCommonParametersAndShiftedAuthIdAndHandlerGetsReply() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // A server timestamp 5000 s ahead makes getServerTime read about now + 5000. The window
        // 4999..5001 allows for a second boundary passing between the two clock reads.
        Utility.setTimeDiff(now + 5000);
        try {
            long server = Utility.getServerTime();
            assertTrue(server - now >= 4999 && server - now <= 5001);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GetTimeEvent event = new GetTimeEvent(activity);
            event.setHandler(handler);
            ConnectionService.getInstance().addAction(event);
            idleUntil(() -> !replies.isEmpty());

            assertEquals(10001, replies.get(0).what);
            assertEquals(GetTimeEvent.class.getName(), replies.get(0).getData().getString("class"));
            assertTrue((String) replies.get(0).obj, ((String) replies.get(0).obj).contains("<get_time><time>"));
            Map<String, String> sent = backend.received("get_time").get(0);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            assertEquals("19", sent.get("aid"));
            // The expected auth_id is the MD5 of the server time divided by 100 (integer division,
            // so it changes once every 100 s) followed by the JNI digest string.
            assertEquals(md5(Utility.getServerTime() / 100L + Utility.md5DataFromJNI()), sent.get("auth_id"));
            assertEquals("android", sent.get("mobile_type"));
            assertEquals(IMEI, sent.get("mobile_imei"));
            assertEquals(Integer.toString(dm.widthPixels), sent.get("mobile_width"));
            assertEquals(Integer.toString(dm.heightPixels), sent.get("mobile_height"));
        } finally {
            // Resetting to the local clock in finally keeps the shifted time out of later tests,
            // even when an assertion fails.
            Utility.setTimeDiff(System.currentTimeMillis() / 1000L);
        }
    }

    @Test
    public void failedTriesKeepTheEventsParametersAndTheDialogRetriesAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionService.getInstance().setErrorMsg(activity);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order", "get_time"));
        // Overriding post records the raw httpPost result with no reply path. It also shares
        // params with the test, so the list can be inspected after a failed try.
        GetTimeEvent event = new GetTimeEvent(activity) {
            @Override
            public void post() {
                replies.add(Message.obtain(handler, 0, httpPost(params, activity)));
            }
        };
        // Nothing listens on loopback port 1, so the connection fails and httpPost returns
        // "Error", as the assertion below expects.
        System.setProperty("maker.host", "http://127.0.0.1:1");
        ConnectionService.getInstance().addAction(event);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Error", replies.get(0).obj);
        // params still holds only the one entry the test added, so the failed try did not change
        // the caller's list.
        assertEquals(1, params.size());
        // The host must point back at the backend before the retry is clicked, or the second try
        // would fail too.
        System.setProperty("maker.host", "http://127.0.0.1:" + backend.port());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> replies.size() == 2);
        assertTrue((String) replies.get(1).obj, ((String) replies.get(1).obj).contains("<time>"));
    }
}
