/*
 * Drives the questionnaire screen in Robolectric against the test backend. Each test opens a
 * FormActivity for one questionnaire id, fills fields through the small helpers and presses send.
 * It then checks either the add_survey_list_content request the backend received, or the toast and
 * dialogs shown. The apid extra picks the questionnaire: 112 shows most questions with fax hidden,
 * 132 hides the sex question and 142 has no explanation. Counts from backend.received add up over
 * a whole test, so sendAndWait takes the expected running total rather than a count per screen.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.object.QuestionnaireObject;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

public class FormActivityTest extends AppTestCase {

    /**
     * Starts the screen for questionnaire apid under app 19 and module 12. It then waits until the
     * name label has text, the sign that the questionnaire's questions have been laid out.
     */
    private FormActivity open(String apid) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
                .putExtra("aid", "19").putExtra("moid", "12").putExtra("apid", apid).putExtra("title", "问卷调查");
        FormActivity a = Robolectric.buildActivity(FormActivity.class, start).setup().get();
        idleUntil(() -> text(a, R.id.name_text).length() > 0);
        return a;
    }

    private static String text(FormActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(FormActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void pick(FormActivity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        idleUntil(() -> true);
    }

    private void send(FormActivity a) {
        a.findViewById(R.id.form_send).performClick();
        idleUntil(() -> true);
    }

    /**
     * Waits for two things together: the running total of survey posts reaching requests, and an
     * AlertDialog being the latest dialog. This way the result dialog is up before the test reads
     * or dismisses it.
     */
    private void sendAndWait(FormActivity a, int requests) {
        a.findViewById(R.id.form_send).performClick();
        idleUntil(() -> backend.received("add_survey_list_content").size() == requests && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * These are the three questions marked with * in questionnaire 112: name, email and mobile.
     */
    private static void fillRequired(FormActivity a) {
        type(a, R.id.name_edit, "王小明");
        type(a, R.id.mail_edit, "ming@example.com");
        type(a, R.id.mobile_edit, "0912345678");
    }

    @Test
    public void showsEveryKindOfQuestionAndTheExplanation() {
        FormActivity a = open("112");

        assertEquals("姓名*", text(a, R.id.name_text));
        assertEquals("生日", text(a, R.id.birth_text));
        assertEquals("地址", text(a, R.id.add_text));
        assertEquals("性别", text(a, R.id.sex_text));
        assertEquals("电子邮件*", text(a, R.id.mail_text));
        assertEquals("手机*", text(a, R.id.mobile_text));
        assertEquals("电话", text(a, R.id.phone_text));
        assertEquals(View.GONE, a.findViewById(R.id.fax_layout).getVisibility());
        assertEquals("意见(非必填)", ((EditText) a.findViewById(R.id.message_edit)).getHint().toString());
        assertEquals("会员编号", text(a, R.id.user_text));
        // The year spinner runs newest first, from 2025 at the top down to 1950 at the bottom.
        Spinner year = (Spinner) a.findViewById(R.id.select_year);
        assertEquals("2025", year.getItemAtPosition(0));
        assertEquals("1950", year.getItemAtPosition(year.getCount() - 1));
        assertEquals(12, ((Spinner) a.findViewById(R.id.select_month)).getCount());
        assertEquals(31, ((Spinner) a.findViewById(R.id.select_day)).getCount());
        assertEquals("男", ((Spinner) a.findViewById(R.id.select_sex)).getItemAtPosition(1));

        // The explanation opens in its own dialog from btn_share and closes from its close button.
        a.findViewById(R.id.btn_share).performClick();
        idleUntil(() -> true);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals("填写问卷即可参加每月抽奖，带 * 的栏位为必填。",
                ((TextView) explain.findViewById(R.id.booking_explain)).getText().toString());
        explain.findViewById(R.id.close).performClick();
        assertFalse(explain.isShowing());
    }

    @Test
    public void filledFormIsSentAndStored() {
        FormActivity a = open("112");
        fillRequired(a);
        type(a, R.id.add_edit, "台北市信义区松高路11号");
        type(a, R.id.message_edit, "咖啡很好喝");
        // Positions count from the top of each spinner. Year 2 is 2023, after 2025 and 2024; month
        // 3 is April; day 9 is the 10th. That gives the birthday 2023/04/10 checked below. Sex
        // position 1 is 男, which is sent as 1.
        pick(a, R.id.select_year, 2);
        pick(a, R.id.select_month, 3);
        pick(a, R.id.select_day, 9);
        pick(a, R.id.select_sex, 1);

        sendAndWait(a, 1);
        Map<String, String> q = backend.lastRequest("add_survey_list_content");
        // Questionnaire 112 posts under cid 1201, while questionnaire 132 later posts under 1202.
        assertEquals("1201", q.get("cid"));
        assertEquals("19", q.get("aid"));
        assertEquals("王小明", q.get("name"));
        assertEquals("ming@example.com", q.get("email"));
        assertEquals("0912345678", q.get("mobile"));
        assertEquals("台北市信义区松高路11号", q.get("address"));
        assertEquals("咖啡很好喝", q.get("message"));
        assertEquals("2023/04/10", q.get("birthday"));
        assertEquals("1", q.get("sex"));

        // The positive button of the result dialog closes the whole screen.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void requiredQuestionLeftEmptyOrTooLongSendsNothing() {
        FormActivity a = open("112");
        type(a, R.id.name_edit, "王小明");
        type(a, R.id.mail_edit, "ming@example.com");

        // Mobile is still empty here, so the toast reports an unfilled field. The next try uses an
        // 11-digit mobile, one digit longer than the accepted 0912345678. By the end neither try
        // has posted anything.
        send(a);
        assertEquals("尚有欄位未填寫，請重新確認", ShadowToast.getTextOfLatestToast());
        type(a, R.id.mobile_edit, "09123456789");
        send(a);
        assertEquals(0, backend.received("add_survey_list_content").size());

        type(a, R.id.mobile_edit, "0912345678");
        // Only the 10-digit number lets the post go out, as the first request of this test.
        sendAndWait(a, 1);
    }

    @Test
    public void requiredCountLetsTheFormBeSentAgainAndIgnoresAQuestionNotAsked() {
        FormActivity a = open("112");
        fillRequired(a);
        sendAndWait(a, 1);
        // Dismissing the result dialog leaves the filled form in place, and a second send posts
        // again, taking the total to 2.
        ShadowDialog.getLatestDialog().dismiss();
        sendAndWait(a, 2);

        // This second screen in the same test makes the third post overall, because backend counts
        // span both screens. With the sex question hidden and only the name typed, the form is
        // still sent, under cid 1202.
        FormActivity hidden = open("132");
        assertEquals(View.GONE, hidden.findViewById(R.id.sex_layout).getVisibility());
        type(hidden, R.id.name_edit, "王小明");
        sendAndWait(hidden, 3);
        assertEquals("1202", backend.lastRequest("add_survey_list_content").get("cid"));
    }

    @Test
    public void questionnaireWithoutExplanationOpensAndReadsItsMaxlength() throws Exception {
        FormActivity a = open("142");
        a.findViewById(R.id.btn_share).performClick();
        idleUntil(() -> true);
        // Questionnaire 142 carries no explanation, so the dialog opens with empty text.
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.booking_explain)).getText().toString());

        // Parses a bare list element by hand: lid stays the string 1, while maxlength is read as
        // the int 20.
        QuestionnaireObject q = new QuestionnaireObject();
        q.setQuestionnaireData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<list><lid>1</lid><maxlength>20</maxlength></list>"))).getDocumentElement().getChildNodes());
        assertEquals("1", q.lid);
        assertEquals(20, q.maxlength);
    }
}
