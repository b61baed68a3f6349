/*
 * Tests the shop's category list and its sliding cart drawer. It also provides pull-up, offline
 * pull-up and adapter-change counting helpers that StoreListActivityTest reuses. The shared Weibo
 * access token is cleared around each test, because the cart loads only for a signed-in shopper
 * and the token outlives any one activity. The offline helper lets a test make one fetch fail,
 * then check that the next pull-up asks for the same page again.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.view.CustomSlidingDrawer;
import com.weibo.net.Weibo;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingCartActivityTest extends AppTestCase {
    /**
     * Set by open(). The tests read rows and views through these fields.
     */
    ShoppingCartActivity a;
    ListView list;

    @Before
    @After
    public void signedOut() {
        Weibo.getInstance().setAccessToken(null);
    }

    /** Opens the shop with the extras the home screen gives for module 14. */
    void open() {
        Intent i = new Intent().putExtra("aid", "19").putExtra("moid", "14").putExtra("apid", "114").putExtra("title", "线上商城");
        a = Robolectric.buildActivity(ShoppingCartActivity.class, i).setup().get();
        list = (ListView) a.findViewById(R.id.test_list);
    }

    /** Counts the times the list's adapter tells the list that its rows changed. */
    static AtomicInteger changes(ListView list) {
        AtomicInteger n = new AtomicInteger();
        // Counts onChanged calls only, and only those made after registration.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                n.incrementAndGet();
            }
        });
        return n;
    }

    /** Scrolls to the end of the list and pulls it up past the footer, as a finger does. */
    static void pullUp(ListView list) {
        // Selecting the last row scrolls the list end into view, so the drag starts where a
        // pull-up is recognised.
        list.setSelection(list.getCount() - 1);
        // The always-true condition just drains pending work, so the scroll is laid out before the
        // touches arrive.
        idleUntil(() -> true);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 390, 0));
        // After a small first move, the finger jumps to y 0: a 400-pixel upward drag in total.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** Pulls up while the server can't be reached, then points the app back at the stand-in. */
    static void pullUpOffline(ListView list, int port) {
        // Port 1 on loopback makes the request fail. The host is then pointed back at the
        // backend's port so later requests reach it again.
        System.setProperty("maker.host", "http://127.0.0.1:1");
        pullUp(list);
        // Pending events run before the host is restored, so the failed fetch is made against the
        // unreachable address.
        idleEvents();
        System.setProperty("maker.host", "http://127.0.0.1:" + port);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesComePageByPageOnPullUpAndATapOpensTheCategory() {
        // Page size 2: two categories plus one trailing row make the three children awaited below.
        backend.set("setting", "page", "2");
        open();
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("咖啡饮品", ((TextView) list.getChildAt(0).findViewById(R.id.item_module_name)).getText().toString());
        assertEquals(" (6)", ((TextView) list.getChildAt(0).findViewById(R.id.item_module_sum)).getText().toString());
        PicImageView icon = (PicImageView) list.getChildAt(0).findViewById(R.id.item_module_icon);
        idleUntil(() -> icon.getBitmap() != null);

        // The failed fetch must not count as a page. The retry still asks from start 2 and causes
        // exactly one adapter change.
        pullUpOffline(list, backend.port());
        AtomicInteger changes = changes(list);
        pullUp(list);
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals(1, changes.get());
        assertEquals("2", backend.lastRequest("get_module_content").get("start"));
        assertEquals("节庆礼盒", ((TextView) list.getChildAt(2).findViewById(R.id.item_module_name)).getText().toString());
        // The second page returned one category, fewer than two, which ends paging. The next
        // pull-up sends nothing, so the count stays at 2.
        pullUp(list);
        idleUntil(() -> true);
        assertEquals(2, backend.received("get_module_content").size());

        // Row 1 is category cid 3001 with cst_id 2. Its extras pass the shop's ids and title on to
        // StoreListActivity.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19", next.getStringExtra("aid"));
        assertEquals("14", next.getStringExtra("moid"));
        assertEquals("114", next.getStringExtra("apid"));
        assertEquals("3001", next.getStringExtra("cid"));
        assertEquals("2", next.getStringExtra("cst_id"));
        assertEquals("线上商城", next.getStringExtra("title"));
    }

    @Test
    public void cartLoadsWhenTheShopperSignedInBeforeTheCategoriesArrive() {
        // The token is set before the screen opens, so the cart must be requested once the
        // categories arrive, without any click.
        Weibo.getInstance().setAccessToken("signed in on an earlier screen");
        open();
        // "(0)" in the count shows that an empty cart has been loaded.
        idleUntil(() -> "(0)".equals(text(a, R.id.cert_count)));
        assertEquals("3001", backend.lastRequest("get_content_shopcar_order").get("cid"));
        assertEquals(CommodityActivityTest.SHOPPER, backend.lastRequest("get_content_shopcar_order").get("fb_id"));
        assertEquals("购物车是空的", text(a, R.id.order_msg));
        assertFalse(((CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer)).isLocked());
    }

    @Test
    public void cartLoadsWhenTheShopperSignsInFromTheLockedHandle() {
        open();
        idleUntil(() -> list.getChildCount() == 4);
        // While signed out, the drawer stays locked and no cart request is made.
        assertTrue(((CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer)).isLocked());
        assertEquals(0, backend.received("get_content_shopcar_order").size());

        // Tapping the locked handle starts sign-in and shows a toast. After that, the cart loads
        // for the shopper's fb_id and the drawer unlocks.
        a.findViewById(R.id.handle).performClick();
        assertEquals("Sina Weibo 登入", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "(0)".equals(text(a, R.id.cert_count)));
        assertEquals(CommodityActivityTest.SHOPPER, backend.lastRequest("get_content_shopcar_order").get("fb_id"));
        assertFalse(((CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer)).isLocked());
    }

    @Test
    public void noticeDialogShowsTheShopMessageAndCloses() {
        open();
        // The shop message is fetched when the screen opens. The second wait drains its reply so
        // the dialog already has the text when the share button opens it.
        idleUntil(() -> backend.received("get_shopcar_message").size() > 0);
        idleUntil(() -> true);
        a.findViewById(R.id.btn_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("满500元免运费；订单送出后客服将以电话与您确认。", ((TextView) d.findViewById(R.id.booking_explain)).getText().toString());
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
    }
}
