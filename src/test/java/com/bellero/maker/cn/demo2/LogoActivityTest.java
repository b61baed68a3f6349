/*
 * Runs the splash screen against the test backend. Start-up asks for the time, the account and the
 * member info for the device IMEI, then checks the account again through verify. After that it
 * opens VerifyActivity. The other tests each change one input: a stop flag on the account, a
 * stored GCM registration id, or no active network. They then check what is shown and which
 * requests were or were not made.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.tool.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LogoActivityTest extends AppTestCase {

    @Test
    public void startUpChecksInAndOpensVerifyScreen() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The splash finishes itself once it has started the next screen.
        idleUntil(logo::isFinishing);

        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, backend.received("get_time").size());
        assertEquals("19", backend.received("get_account").get(0).get("aid"));
        // IMEI is the device id the shared test base gives the app.
        assertEquals(IMEI, backend.received("get_wmid_info").get(0).get("mobile_imei"));
        assertEquals(1, backend.received("verify:get_account").size());
        assertTrue(Utility.isVerify());
    }

    @Test
    public void backDuringTheDelayOpensNoNextScreen() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Waits until the verify request has gone out, then closes the splash while it is still
        // up.
        idleUntil(() -> !backend.received("verify:get_account").isEmpty());
        idleEvents();
        logo.finish();
        // Waits 3.5 s of wall-clock time, not looper time, then runs queued work, so that any
        // start still pending would have come due.
        Thread.sleep(3500);
        idleUntil(() -> true);

        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void stoppedAppShowsStopMessageAndCloses() {
        // A stop flag on the account turns start-up into the stop message on the flipper's second
        // child.
        backend.set("get_account", "stop", "1");
        backend.set("get_account", "stop_message", "暫停服務");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) logo.findViewById(R.id.logo_switcher);
        idleUntil(() -> flipper.getDisplayedChild() == 1);

        assertEquals("暫停服務", ((TextView) logo.findViewById(R.id.app_msg)).getText().toString());
        // Once stopped, no member lookup is made.
        assertEquals(0, backend.received("get_wmid_info").size());
        logo.findViewById(R.id.close_app).performClick();
        assertTrue(logo.isFinishing());
    }

    @Test
    public void pushTokenIsSentOnceGcmHasOne() {
        // Stores a registration id in the preferences file and key the GCM library reads, so
        // start-up already has a token to send.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE)
                .edit().putString("regId", "token-42").commit();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idleUntil(() -> !backend.received("update_user_push_token").isEmpty());

        assertEquals("token-42", backend.received("update_user_push_token").get(0).get("token"));
    }

    @Test
    public void withoutNetworkShowsToastAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start-up shows a toast instead of calling the backend.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Thread.sleep(300);
        idleUntil(() -> true);

        assertEquals("無網路連線，請確認您的網路連線狀態", ShadowToast.getTextOfLatestToast());
        // Not even the first request, get_time, is made.
        assertEquals(0, backend.received("get_time").size());
    }
}
