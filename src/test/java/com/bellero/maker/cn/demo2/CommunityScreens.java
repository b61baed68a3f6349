package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.tool.Utility;
import com.facebook.Session;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** What the community screens' tests share: a signed-out start, rows of a list, the pull-up gesture. */
final class CommunityScreens {

    /**
     * Holds only static helpers for the community screen tests, so it is never instantiated.
     */
    private CommunityScreens() {
    }

    /** Signed out of Weibo and Facebook (both sessions outlive a test), with the member id start-up gives. */
    static void signedOut() {
        Weibo.getInstance().setAccessToken(null);
        Session.setActiveSession(null);
        Utility.setWMID("90001");
    }

    /** Row i of the list, laid out tall enough to hold every row. */
    static View row(ListView list, int i) {
        // A ListView only creates child views for rows that fit. At 480 by 20000 every row fits,
        // so getChildAt(i) is row i and not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.getChildAt(i);
    }

    /** Runs the sign-in steps as a Facebook user who declined the email permission (a female user without email). */
    static void withoutEmail(Runnable signIn) throws IOException {
        // The stubs read the signed-in Facebook user from the file named by "stubs.user". This one
        // has no email field.
        Path user = Files.createTempFile("user", ".properties");
        Files.write(user, "id=100000000000002\nname=Lee\ngender=female\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.user", user.toString());
        try {
            signIn.run();
        } finally {
            System.clearProperty("stubs.user");
            Files.delete(user);
        }
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Rows of a list, not counting its footer. */
    static int rows(ListView list) {
        // getCount also counts headers and footers. Only footers are taken off, so any header
        // counts as a row.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Drags the end of a RefreshListView up and lets go (its "load more"). */
    static void pullUp(ListView list) {
        // Lays the list out first so the gesture's coordinates fall inside its 480x20000 bounds.
        row(list, 0);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1900, 0));
        // Nine moves from y=1700 to y=100 in 200 px steps, after a down at 1900: a drag of 1800 px
        // upward. All events share time t.
        for (int y = 1700; y >= 100; y -= 200) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
