package com.bellero.maker.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionServiceTest extends AppTestCase {
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            replies.add(copy);
        }
    };

    private static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes());
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void eventReachesApiHostWithCommonParametersAndShiftedAuthIdAndHandlerGetsReply() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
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
            assertEquals(md5(Utility.getServerTime() / 100L + Utility.md5DataFromJNI()), sent.get("auth_id"));
            assertEquals("android", sent.get("mobile_type"));
            assertEquals(IMEI, sent.get("mobile_imei"));
            assertEquals(Integer.toString(dm.widthPixels), sent.get("mobile_width"));
            assertEquals(Integer.toString(dm.heightPixels), sent.get("mobile_height"));
        } finally {
            Utility.setTimeDiff(System.currentTimeMillis() / 1000L);
        }
    }
}
