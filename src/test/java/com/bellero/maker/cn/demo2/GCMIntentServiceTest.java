/*
 * Checks the push-message service in Robolectric. One test follows start-up from LogoActivity to
 * the registration intent that reaches GCMIntentService, then on to the token post. The other
 * feeds the service hand-made message intents and inspects the notifications it posts. Services
 * are built straight from these intents and started with their own start ids. The tests then wait
 * on the backend or the notification manager.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bellero.maker.AppTestCase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GCMIntentServiceTest extends AppTestCase {

    @Test
    public void firstStartRegistersAndServiceSendsToken() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LogoActivity.class).setup();
        // Waits until a service start has been queued on the application.
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // GCM answers the registration with an intent for the app's GCMIntentService
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        idleUntil(() -> !backend.received("update_user_push_token").isEmpty());

        Map<String, String> sent = backend.lastRequest("update_user_push_token");
        // The token posted is the registration_id carried by the intent, sent with app id 19.
        assertEquals(registration.getStringExtra("registration_id"), sent.get("token"));
        assertEquals("19", sent.get("aid"));
        // a service has no window: the size sent is the default one
        assertEquals("480", sent.get("mobile_width"));
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A hand-built RECEIVE intent. Its notification is looked up under id 12, the value given
        // as mpid.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("mrid", "7").putExtra("mpid", "12").putExtra("title", "示范小店")
                .putExtra("message", "本周新品上架").putExtra("url", "http://www.example.com/offer");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(12) != null);

        Notification n = shadowOf(nm).getNotification(12);
        assertEquals("示范小店", shadowOf(n).getContentTitle().toString());
        assertEquals("本周新品上架", shadowOf(n).getContentText().toString());
        // The auto-cancel flag makes a tap clear the notification as well as open it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Firing the tap's PendingIntent opens the url extra as an ACTION_VIEW activity.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/offer", opened.getDataString());

        // a message without a link still shows, and its tap sends the NOTIFY broadcast
        Intent plain = new Intent(push).putExtra("mpid", "13");
        // This copy has a new mpid of 13, so it is posted under its own id next to the first one,
        // and it has no url extra.
        plain.removeExtra("url");
        Robolectric.buildService(GCMIntentService.class, plain).create().startCommand(0, 2);
        idleUntil(() -> shadowOf(nm).getNotification(13) != null);
        shadowOf(nm).getNotification(13).contentIntent.send();
        assertEquals("NOTIFY", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
