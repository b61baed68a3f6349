/*
 * Walks the clinic booking flow. open() starts HospitalActivity and waits for the clinic list. The
 * shared SinaBookingScreens helpers sign in, pick a clinic, date and details, and move on to the
 * time step. Each test then reads the morning and afternoon slot columns and the order request the
 * booking sends. Backend counts span every screen opened in a test, so request checks compare
 * against a count taken first or an expected running total. TOMORROW anchors every date and
 * booktime, so the values depend on the day the tests run.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.maker.pic.PicImageView;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clinic appointments (module 19) on the Weibo build: clinics, form, open dates and times, booking, notice, sign-in. */
public class HospitalActivityTest extends SinaBookingScreens {
    /**
     * Passes the booking request's order name up to SinaBookingScreens.
     */
    public HospitalActivityTest() {
        super("add_content_hospital_order");
    }

    /** In the data, clinic 康乐诊所 (hcid 22) opens tomorrow and the day after, every weekday at 08:30 and 15:00. */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    @Test
    public void booksAnAppointmentAtTheChosenClinicDateAndTime() {
        HospitalActivity a = open();
        PicImageView top = (PicImageView) a.findViewById(R.id.booking_pic);
        // Waits for the top picture, which is requested with cid 4101.
        idleUntil(() -> top.getBitmap() != null);
        assertEquals("4101", backend.lastRequest("get_hospital_clinic_pic").get("cid"));
        signIn(a);
        Spinner clinic = (Spinner) a.findViewById(R.id.select_store);
        // Position 0 is 仁爱诊所. A screen left at its default clinic asks for hcid 21, as the
        // closed-day test shows.
        assertEquals("仁爱诊所", clinic.getItemAtPosition(0));
        assertEquals("台北市大安区仁爱路四段21号", text(a, R.id.store_add));
        select(a, R.id.select_store, 1);
        assertEquals("新北市板桥区文化路一段22号", text(a, R.id.store_add));
        select(a, R.id.select_sex, 1);
        pickDate(a, TOMORROW);
        mailAndMemo(a, "wang@example.cn", "复诊");
        next(a, "王 小明", "+886 2 2700-0021 #35");
        assertShown(Arrays.asList("08:30 早诊"), () -> slots(a, R.id.booking_time_1));
        // finish_pre steps back from the times to the form. Email and memo are cleared there
        // before going on again, so the final request can show that empty fields are left out.
        a.findViewById(R.id.finish_pre).performClick();
        mailAndMemo(a, "", "");

        next(a, "王 小明", "+886 2 2700-0021 #35");
        assertShown(Arrays.asList("08:30 早诊"), () -> slots(a, R.id.booking_time_1));
        assertEquals(Arrays.asList("15:00 午诊"), slots(a, R.id.booking_time_2));
        assertEquals("22", backend.lastRequest("get_module_content").get("hcid"));
        // week is the ISO day number of the chosen date, Monday 1 to Sunday 7; if tomorrow is a
        // Wednesday it is 3.
        assertEquals(String.valueOf(TOMORROW.getDayOfWeek().getValue()), backend.lastRequest("get_module_content").get("week"));
        View slot = ((ViewGroup) a.findViewById(R.id.booking_time_2)).getChildAt(0);
        // Tapping the same slot twice leaves it selected, as both the label and the
        // hospitial_select background confirm.
        slot.performClick();
        slot.performClick();
        assertEquals("下午 15:00", text(a, R.id.booking_select_time));
        assertEquals(R.drawable.hospitial_select, shadowOf(((ImageView) slot.findViewById(R.id.hospital_bg)).getDrawable()).getCreatedFromResId());

        AlertDialog confirm = send(a);
        // The confirmation reads the clinic name, a line break, then the chosen date and the slot
        // time.
        assertEquals("康乐诊所\n預約時間  " + text(a, R.id.booking_select_date) + " 15:00", shadowOf(confirm).getMessage().toString());
        AlertDialog done = confirm(confirm);
        assertEquals("挂号成功，请于看诊前15分钟报到。", shadowOf(done).getMessage().toString());
        Map<String, String> b = backend.lastRequest("add_content_hospital_order");
        assertEquals("22", b.get("hcid"));
        assertEquals("4101", b.get("cid"));
        assertEquals("1", b.get("sex"));
        assertEquals("王 小明", b.get("name"));
        assertEquals("+886 2 2700-0021 #35", b.get("tel"));
        // The cleared email and memo are left out of the request, not sent empty.
        assertFalse(b.containsKey("email") || b.containsKey("memo"));
        // booktime is the epoch second of tomorrow at 15:00 in the default zone. In a zone at
        // UTC+8, that is 07:00 UTC on the same day.
        assertEquals(String.valueOf(TOMORROW.atTime(15, 0).atZone(ZoneId.systemDefault()).toEpochSecond()), b.get("booktime"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticeDialogShowsTheClinicNotice() {
        HospitalActivity a = open();
        a.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("初诊请携带健保卡与身份证件。", ((TextView) d.findViewById(R.id.booking_explain)).getText().toString());
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());

        // Blanking cus_message in the setting data gives the next screen an empty notice.
        backend.set("setting", "cus_message", "");
        open().findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.booking_explain)).getText().toString());
    }

    @Test
    public void aDayTheClinicIsClosedSaysSoAndAsksNoTimes() {
        HospitalActivity a = open();
        signIn(a);
        // The clinic stays at position 0, hcid 21, which has no opening on the day after tomorrow.
        // The times request is still made, but without week.
        pickDate(a, LocalDate.now().plusDays(2));
        next(a, "王小明", "0912345678");
        assertShown("本日不開放預約！", () -> text(a, R.id.unable_book));
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_layout).getVisibility());
        assertEquals("21", backend.lastRequest("get_module_content").get("hcid"));
        assertFalse(backend.lastRequest("get_module_content").containsKey("week"));
    }

    @Test
    public void aMissingNameOrPhoneOrTimeSendsNothing() {
        // Each row is one case: a name with no phone, then a phone with no name.
        String[][] filled = {{"王小明", ""}, {"", "0912345678"}};
        for (String[] f : filled) {
            HospitalActivity b = open();
            signIn(b);
            // The baseline is taken on each new screen, so the check below sees only requests this
            // send would have made.
            int requests = backend.received("get_module_content").size();
            ((EditText) b.findViewById(R.id.name_edit)).setText(f[0]);
            ((EditText) b.findViewById(R.id.tel_edit)).setText(f[1]);
            b.findViewById(R.id.book_send).performClick();
            assertEquals("請填寫完整資訊", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, b.findViewById(R.id.step1_layout).getVisibility());
            assertEquals(requests, backend.received("get_module_content").size());
        }

        HospitalActivity a = open();
        signIn(a);
        select(a, R.id.select_store, 1);
        pickDate(a, TOMORROW);
        next(a, "王小明", "0912345678");
        assertShown(Arrays.asList("08:30 早诊"), () -> slots(a, R.id.booking_time_1));
        // Sending without tapping a slot gives a toast and makes no order request.
        a.findViewById(R.id.finish_send).performClick();
        assertEquals("請選擇時間", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.received("add_content_hospital_order").size());
    }

    @Test
    public void aTimeAlreadyBookedShowsTheError() throws Exception {
        // Books 08:30 tomorrow at clinic 22 straight through the backend's HTTP endpoint, as the
        // first order request. The app's own attempt at the same time is then the second, and it
        // is answered with the taken-slot error.
        long booktime = TOMORROW.atTime(8, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        try (InputStream in = new URL("http://127.0.0.1:" + backend.port()
                + "/xml.php?order=add_content_hospital_order&aid=19&cid=4101&hcid=22&booktime=" + booktime).openStream()) {
            in.readAllBytes();
        }
        HospitalActivity a = open();
        signIn(a);
        select(a, R.id.select_store, 1);
        pickDate(a, TOMORROW);
        next(a, "王小明", "0912345678");
        assertShown(Arrays.asList("08:30 早诊"), () -> slots(a, R.id.booking_time_1));
        ((ViewGroup) a.findViewById(R.id.booking_time_1)).getChildAt(0).performClick();
        confirm(send(a));
        assertEquals("该时段已有人挂号，请选择其他时段。", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.received("add_content_hospital_order").size());
        // After the error the screen stays open, and sending again brings up a confirmation once
        // more.
        assertFalse(a.isFinishing());
        confirmOffline(send(a));
    }

    @Override
    HospitalActivity open() {
        Intent i = new Intent().putExtra("aid", "19").putExtra("moid", "19").putExtra("apid", "119").putExtra("title", "门诊挂号");
        // The baseline is taken before building, so the wait needs a new clinic-info request from
        // this screen even when an earlier screen in the test already made one.
        int before = backend.received("get_hospital_clinic_info").size();
        HospitalActivity a = Robolectric.buildActivity(HospitalActivity.class, i).setup().get();
        idleUntil(() -> backend.received("get_hospital_clinic_info").size() > before);
        // After the clinic info arrives, remaining events are run so that the title and lists are
        // filled before the checks.
        idleEvents();
        assertEquals("门诊挂号", text(a, R.id.module_2_title_name));
        return a;
    }

    /** The times listed in a slot column, each as "time text". */
    private static List<String> slots(Activity a, int column) {
        ViewGroup g = (ViewGroup) a.findViewById(column);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            out.add(((TextView) v.findViewById(R.id.time_text)).getText() + " " + ((TextView) v.findViewById(R.id.content_text)).getText());
        }
        return out;
    }
}
