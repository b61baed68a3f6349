/*
 * Drives the start of the app under Robolectric: waits for the logo screen to finish or flip,
 * follows the activity it starts, and dumps visible text. When that screen has an access-code
 * field, it types a code, sends it and prints the dialog that answers.
 */
package com.bellero.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellero.maker.cn.demo2.LogoActivity;
import com.bellero.maker.cn.demo2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (README): runs LogoActivity under Robolectric against the backend stand-in,
 * follows the screens it opens and prints what each shows.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at http://127.0.0.1:" + backend.port());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Waits until the logo screen finishes or its flipper shows child 1, the second page.
        idleUntil(() -> logo.isFinishing() || ((ViewFlipper) logo.findViewById(R.id.logo_switcher)).getDisplayedChild() == 1);
        print(logo);
        // A null intent means the logo screen opened nothing else, so there is nothing more to
        // follow.
        Intent next = shadowOf(logo).getNextStartedActivity();
        if (next == null) {
            return;
        }
        // Builds the activity class named in the intent, passing that intent as its start intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Idles the looper for two seconds so the new screen's requests can answer before
        // printing.
        long until = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > until);
        print(screen);
        EditText code = (EditText) screen.findViewById(R.id.verify_code);
        if (code != null) {
            System.out.println("-- types the access code 123456 and taps send");
            code.setText("123456");
            screen.findViewById(R.id.btn_send).performClick();
            // Waits until the latest dialog is no longer the progress dialog, then prints the
            // answer dialog's message.
            idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * An invisible view is skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
