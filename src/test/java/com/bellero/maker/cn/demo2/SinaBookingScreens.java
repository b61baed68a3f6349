package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.weibo.net.Weibo;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the booking and clinic screens' tests share: the Weibo sign-in test, the form's steps and the confirmed order. */
abstract class SinaBookingScreens extends AppTestCase {
    /** The order that the confirmation sends. */
    private final String order;

    /**
     * order is the backend request name that confirm() counts to know the confirmation was sent.
     */
    SinaBookingScreens(String order) {
        this.order = order;
    }

    @Before
    public void signedOut() {
        // Weibo is a single shared instance, so each test starts with its session cleared.
        Weibo.getInstance().setAccessToken(null);
    }

    /** Opens the screen once its first replies have been handled. */
    abstract Activity open();

    /**
     * Runs for every subclass, so each booking or clinic screen gets the same sign-in checks.
     */
    @Test
    public void signInShowsFormAndSendsProfileSignOutMasksIt() {
        Activity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.unlogin_mask).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.booking_data_tab_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sina_login).getVisibility());

        signIn(a);
        assertEquals(View.GONE, a.findViewById(R.id.unlogin_mask).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sina_login).getVisibility());
        assertEquals("Wang Xiao 明", text(a, R.id.sina_name));
        Map<String, String> profile = backend.lastRequest("set_fb_info");
        assertEquals("100000000000001", profile.get("fb_id"));
        assertEquals("Wang Xiao 明", profile.get("fb_name"));
        assertEquals("1", profile.get("fb_sex"));
        assertEquals("http://127.0.0.1:" + backend.port() + "/images/user.png", profile.get("profile_imageurl"));

        // A second screen opened after sign-in shares the session and shows the form without
        // signing in again.
        Activity again = open();
        idleUntil(() -> again.findViewById(R.id.booking_data_tab_layout).getVisibility() == View.VISIBLE);

        // Signing out from the first screen masks the form and hides it again.
        a.findViewById(R.id.sina_logout).performClick();
        idleUntil(() -> a.findViewById(R.id.unlogin_mask).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.booking_data_tab_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sina_login).getVisibility());
        assertFalse(Weibo.getInstance().isSessionValid());
    }

    void signIn(Activity a) {
        // The count is taken before the tap, so only a new profile request ends the wait, even
        // when earlier steps sent one.
        int sent = backend.received("set_fb_info").size();
        a.findViewById(R.id.sina_login).performClick();
        // The profile request and the displayed name are separate events; both must have happened
        // before the form is checked.
        idleUntil(() -> backend.received("set_fb_info").size() > sent && text(a, R.id.sina_name).length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.booking_data_tab_layout).getVisibility());
    }

    static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        // setSelection delivers its selection callback through the main looper; idling runs it so
        // the spinners that depend on it are updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(Activity a, LocalDate d) {
        // Position 0 of the year spinner is the current year, so a date next year selects 1; month
        // and day are zero-based, so 5 March selects 2 and 4.
        select(a, R.id.select_year, d.getYear() - LocalDate.now().getYear());
        select(a, R.id.select_month, d.getMonthValue() - 1);
        select(a, R.id.select_day, d.getDayOfMonth() - 1);
    }

    /** Fills name and phone and taps next, which opens step 2 and asks for the times or open dates. */
    static void next(Activity a, String name, String tel) {
        ((EditText) a.findViewById(R.id.name_edit)).setText(name);
        ((EditText) a.findViewById(R.id.tel_edit)).setText(tel);
        a.findViewById(R.id.book_send).performClick();
        // The next step is shown at once on the tap, without waiting for a reply.
        assertEquals(View.VISIBLE, a.findViewById(R.id.booking_time_layout).getVisibility());
    }

    /** Fills (or, with "", clears) the optional e-mail and memo of step 1. */
    static void mailAndMemo(Activity a, String mail, String memo) {
        ((EditText) a.findViewById(R.id.email_edit)).setText(mail);
        ((EditText) a.findViewById(R.id.message_edit)).setText(memo);
    }

    /** Runs the looper until the screen shows the expected value (a reply has been handled), then asserts it. */
    static <T> void assertShown(T expected, Supplier<T> shown) {
        try {
            idleUntil(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            // reported by the assertion below
        }
        assertEquals(expected, shown.get());
    }

    static AlertDialog send(Activity a) {
        a.findViewById(R.id.finish_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the latest dialog is the confirmation and not one left from
        // an earlier step.
        assertEquals("確認訂位資訊", shadowOf(confirm).getTitle().toString());
        return confirm;
    }

    /** Confirms and waits until the backend's reply has been handled (the progress dialog is gone). */
    AlertDialog confirm(AlertDialog confirm) {
        // Counted before the tap, so only a new order request ends the wait.
        int sent = backend.received(order).size();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The latest dialog must also not be a showing progress dialog, so the dialog returned is
        // the one shown after the reply.
        idleUntil(() -> backend.received(order).size() > sent
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms while the server can't be reached: the progress dialog closes once the request has failed. */
    static void confirmOffline(AlertDialog confirm) {
        // The host is not set back here; the caller must restore it before the next request.
        System.setProperty("maker.host", "http://127.0.0.1:1");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last progress dialog shown; get() throws if none was shown.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((x, y) -> y).get();
        idleUntil(() -> !progress.isShowing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
