/*
 * Checks the verification screen. The typed code must reach verify:get_aid_token unchanged,
 * trailing space included. A refused code must be reported in a dialog while the screen stays
 * open. An empty field must send no request.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class VerifyActivityTest extends AppTestCase {

    @Test
    public void typedCodeIsSentAndRefusalShows() {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.verify_code)).setText("AB2024 ");
        verify.findViewById(R.id.btn_send).performClick();
        // Waits until the progress dialog has been replaced by the dialog that reports the result.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("AB2024 ", backend.received("verify:get_aid_token").get(0).get("token"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("验证码不正确，请向店家索取正确的验证码。", shown);
        // A refused code must leave the screen open so the user can type again.
        assertTrue(!verify.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        verify.findViewById(R.id.btn_send).performClick();
        // The sleep gives any background request time to reach the backend before the test checks
        // that none arrived.
        Thread.sleep(300);
        idleUntil(() -> true);

        assertEquals(0, backend.received("verify:get_aid_token").size());
    }
}
