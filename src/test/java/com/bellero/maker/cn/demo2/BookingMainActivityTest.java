/*
 * Each test opens the booking screen through the overriding open, signs in and steps through the
 * form with the helpers of SinaBookingScreens. It then checks the screen and the requests the
 * backend recorded. Slot lists are read from the child views of the two time grids, and a slot is
 * picked by clicking one of them. Dates derive from the next Monday, so the weekday sent, and with
 * it the slots returned, is the same on any run.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellero.maker.pic.PicImageView;

import java.io.InputStream;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Table booking (module 16) on the Weibo build: store list, form, time slots, booking, notice, sign-in. */
public class BookingMainActivityTest extends SinaBookingScreens {
    public BookingMainActivityTest() {
        super("add_content_booking_order");
    }

    /**
     * TemporalAdjusters.next never returns today, so this is the Monday one to seven days ahead,
     * taken once in the default zone when the class loads.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    @Test
    public void booksATableAtTheChosenStoreDateAndSlot() {
        BookingMainActivity a = open();
        PicImageView top = (PicImageView) a.findViewById(R.id.booking_pic);
        idleUntil(() -> top.getBitmap() != null);
        assertEquals("4001", backend.lastRequest("get_bookings_store_pic").get("cid"));
        signIn(a);
        Spinner store = (Spinner) a.findViewById(R.id.select_store);
        assertEquals("中山店", store.getItemAtPosition(0));
        assertEquals("台北市中山区南京东路二段11号", text(a, R.id.store_add));
        // The party-size choices depend on the store: six for the first store, four after
        // switching to the second.
        assertEquals(6, ((Spinner) a.findViewById(R.id.select_people)).getCount());
        select(a, R.id.select_store, 1);
        assertEquals("台北市信义区松高路12号", text(a, R.id.store_add));
        assertEquals(4, ((Spinner) a.findViewById(R.id.select_people)).getCount());
        // Position 2 of the party-size spinner is sent as people 3.
        select(a, R.id.select_people, 2);
        pickDate(a, MONDAY);
        mailAndMemo(a, "wang@example.cn", "靠窗");
        next(a, "王 小明", "+886 2 2700-0021 #35");
        assertShown(Arrays.asList("10:00"), () -> slots(a, R.id.booking_time_1));
        a.findViewById(R.id.finish_pre).performClick();
        // Going back to step one and clearing mail and memo shows that empty values are left out
        // of the order rather than sent.
        mailAndMemo(a, "", "");

        next(a, "王 小明", "+886 2 2700-0021 #35");
        assertEquals("12", backend.lastRequest("get_module_content").get("bsid"));
        // week is the weekday number of the picked date, 1 for Monday, and bsid 12 belongs to the
        // second store.
        assertEquals("1", backend.lastRequest("get_module_content").get("week"));
        assertEquals(Arrays.asList("15:00"), slots(a, R.id.booking_time_2));
        tapSlot(a, R.id.booking_time_2, 0);
        assertEquals("下午 15:00", text(a, R.id.booking_select_time));

        AlertDialog confirm = send(a);
        assertEquals("信义店\n預約時間  " + text(a, R.id.booking_select_date) + " 15:00", shadowOf(confirm).getMessage().toString());
        AlertDialog done = confirm(confirm);
        assertEquals("订位成功，期待您的光临！", shadowOf(done).getMessage().toString());
        Map<String, String> b = backend.lastRequest("add_content_booking_order");
        assertEquals("12", b.get("bsid"));
        assertEquals("4001", b.get("cid"));
        assertEquals("3", b.get("people"));
        assertEquals("王 小明", b.get("name"));
        assertEquals("+886 2 2700-0021 #35", b.get("tel"));
        assertFalse(b.containsKey("email") || b.containsKey("memo"));
        // booktime is the Monday at 15:00 in the default zone, as epoch seconds, so the expected
        // value moves with the default time zone.
        assertEquals(String.valueOf(MONDAY.atTime(15, 0).atZone(ZoneId.systemDefault()).toEpochSecond()), b.get("booktime"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper after the click so the finish it leads to has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticeDialogShowsTheStoreNotice() {
        BookingMainActivity a = open();
        a.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("订位保留10分钟，逾时将取消；6人以上请来电预约。", ((TextView) d.findViewById(R.id.booking_explain)).getText().toString());
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void anotherStoreOnTheSameDateShowsThatStoresSlots() {
        BookingMainActivity a = open();
        signIn(a);
        pickDate(a, MONDAY);
        next(a, "王小明", "0912345678");
        // The first store's Monday slots are both in the first grid. After going back and choosing
        // the second store, the slots and bsid become that store's.
        assertShown(Arrays.asList("09:30", "11:00"), () -> slots(a, R.id.booking_time_1));
        a.findViewById(R.id.finish_pre).performClick();
        select(a, R.id.select_store, 1);
        next(a, "王小明", "0912345678");
        assertShown(Arrays.asList("10:00"), () -> slots(a, R.id.booking_time_1));
        assertEquals(Arrays.asList("15:00"), slots(a, R.id.booking_time_2));
        assertEquals("12", backend.lastRequest("get_module_content").get("bsid"));
    }

    @Test
    public void aClosedDayShowsTheStoresMessage() {
        BookingMainActivity a = open();
        signIn(a);
        // The day before the Monday is a Sunday, sent as week 7, and the flipper's second page
        // shows the closed message instead of slots.
        pickDate(a, MONDAY.minusDays(1));
        next(a, "王小明", "0912345678");
        assertShown("本日公休，不开放订位。", () -> text(a, R.id.unable_book));
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.time_flipper)).getDisplayedChild());
        assertEquals("7", backend.lastRequest("get_module_content").get("week"));
    }

    @Test
    public void aMissingNameOrPhoneOrSlotSendsNothing() {
        // Each pair fills one field and leaves the other empty: a name without a phone, then a
        // phone without a name.
        String[][] filled = {{"王小明", ""}, {"", "0912345678"}};
        for (String[] f : filled) {
            BookingMainActivity b = open();
            signIn(b);
            // Counts content requests before the click so the check proves the incomplete form
            // sent none, however many requests earlier opens made.
            int requests = backend.received("get_module_content").size();
            ((EditText) b.findViewById(R.id.name_edit)).setText(f[0]);
            ((EditText) b.findViewById(R.id.tel_edit)).setText(f[1]);
            b.findViewById(R.id.book_send).performClick();
            assertEquals("請填寫完整資訊", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, b.findViewById(R.id.step1_layout).getVisibility());
            assertEquals(requests, backend.received("get_module_content").size());
        }

        BookingMainActivity a = open();
        signIn(a);
        pickDate(a, MONDAY);
        next(a, "王小明", "0912345678");
        // There are four slots in total across both grids. Sending without tapping one gives the
        // time toast and no booking request.
        assertShown(4, () -> slots(a, R.id.booking_time_1).size() + slots(a, R.id.booking_time_2).size());
        a.findViewById(R.id.finish_send).performClick();
        assertEquals("請選擇時間", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.received("add_content_booking_order").size());
    }

    @Test
    public void aSlotAlreadyBookedShowsTheError() throws Exception {
        // Books Monday 09:30 at bsid 11 directly through the backend's HTTP port, so the slot the
        // screen later picks is already taken.
        long booktime = MONDAY.atTime(9, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        try (InputStream in = new URL("http://127.0.0.1:" + backend.port()
                + "/xml.php?order=add_content_booking_order&aid=19&cid=4001&bsid=11&booktime=" + booktime).openStream()) {
            // Reads the whole reply so the request has completed before the screen is opened.
            in.readAllBytes();
        }
        BookingMainActivity a = open();
        signIn(a);
        pickDate(a, MONDAY);
        next(a, "王小明", "0912345678");
        assertShown(Arrays.asList("09:30", "11:00"), () -> slots(a, R.id.booking_time_1));
        tapSlot(a, R.id.booking_time_1, 0);
        confirm(send(a));
        assertEquals("该时段已被预约，请选择其他时段。", ShadowToast.getTextOfLatestToast());
        // Two booking requests arrive, the direct one and the screen's. After the refusal, the
        // dialog is closed and the screen stays open.
        assertEquals(2, backend.received("add_content_booking_order").size());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
        confirmOffline(send(a));
    }

    @Override
    BookingMainActivity open() {
        Intent i = new Intent().putExtra("aid", "19").putExtra("moid", "16").putExtra("apid", "116").putExtra("title", "线上订位");
        int before = backend.received("get_bookings_store_info").size();
        BookingMainActivity a = Robolectric.buildActivity(BookingMainActivity.class, i).setup().get();
        idleUntil(() -> backend.received("get_bookings_store_info").size() > before);
        idleEvents();
        assertEquals("线上订位", text(a, R.id.module_2_title_name));
        return a;
    }

    /**
     * Reads the label of each child view of the grid, that is, the slots laid out, in grid order.
     */
    private static List<String> slots(Activity a, int grid) {
        GridView g = (GridView) a.findViewById(grid);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i).findViewById(R.id.booking_time)).getText().toString());
        }
        return out;
    }

    private static void tapSlot(Activity a, int grid, int i) {
        ((GridView) a.findViewById(grid)).getChildAt(i).performClick();
    }
}
