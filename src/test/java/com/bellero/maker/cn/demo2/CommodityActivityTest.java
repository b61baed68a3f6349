/*
 * Opens the product page signed out and checks the product, the count spinner and the cart drawer.
 * It then signs in through buying or the cart handle and checks the add-to-cart request and the
 * signed-in header. openSignedOut clears the Weibo token and turns on real spinner selection, and
 * the @After method undoes both, so each test ends signed out with the default spinner behaviour.
 * The last test drives the Facebook login view on its own.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.view.CustomSlidingDrawer;
import com.bellero.maker.view.FacebookLoginView;
import com.facebook.Session;
import com.weibo.net.Weibo;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommodityActivityTest extends AppTestCase {
    /**
     * Facebook id of the test user, expected as fb_id in cart requests.
     */
    public static final String SHOPPER = "100000000000001";

    /**
     * Starts the product page signed out, with the extras StoreListActivity gives (401: 美式咖啡, 60, 20 in stock).
     * Spinner selections notify as on a device (after layout, not at once).
     */
    public static CommodityActivity openSignedOut(String sgId) {
        // A null token is the signed-out state the page opens in.
        Weibo.getInstance().setAccessToken(null);
        // A system property outlives the test, so the @After method clears it again.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent i = new Intent().putExtra("aid", "19").putExtra("moid", "14").putExtra("apid", "114").putExtra("cid", "3001")
                .putExtra("cst_id", "1").putExtra("sg_id", sgId).putExtra("title", "线上商城");
        CommodityActivity a = Robolectric.buildActivity(CommodityActivity.class, i).setup().get();
        idleUntil(() -> text(a, R.id.commodity_module_name).length() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void signOutAndRestoreSpinnerEvents() {
        Weibo.getInstance().setAccessToken(null);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void productPageShowsProductAndBuyingSignsInThenAddsToCart() {
        CommodityActivity a = openSignedOut("401");
        Spinner count = (Spinner) a.findViewById(R.id.commodity_module_count_spinner);
        PicImageView pic = (PicImageView) a.findViewById(R.id.commodity_module_pic);
        idleUntil(() -> pic.getBitmap() != null);
        assertEquals("美式咖啡", text(a, R.id.commodity_module_name));
        assertEquals("60", text(a, R.id.commodity_module_price));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.commodity_module_webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>美式咖啡，每份 60 元，库存 20 份。</p>"));
        // The count spinner offers one choice per unit in stock, 1 to 20, so position 19 shows 20.
        assertEquals(20, count.getCount());
        assertEquals("20", count.getItemAtPosition(19));
        // The cart drawer is locked while signed out and unlocks after sign-in.
        assertTrue(((CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer)).isLocked());

        // Position 2 is sent as count 3. The buy click first signs in and then adds, so one click
        // does both.
        count.setSelection(2);
        a.findViewById(R.id.commodity_module_buy).performClick();
        // The cart badge reading (1) marks the add as done, so the request and toast are checked
        // only after it.
        idleUntil(() -> "(1)".equals(text(a, R.id.cert_count)));

        Map<String, String> add = backend.lastRequest("add_shopcar_order");
        assertEquals(SHOPPER, add.get("fb_id"));
        assertEquals("401", add.get("sg_id"));
        assertEquals("3001", add.get("cid"));
        assertEquals("3", add.get("count"));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sina_layout).getVisibility());
        assertEquals("Wang Xiao 明", text(a, R.id.sina_name));
        assertFalse(((CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer)).isLocked());
    }

    @Test
    public void signingInFromTheCartHandleThenBuyingAddsOnce() {
        CommodityActivity a = openSignedOut("402");
        a.findViewById(R.id.handle).performClick();
        idleUntil(() -> "Wang Xiao 明".equals(text(a, R.id.sina_name)));
        // Signing in from the handle adds nothing, and the later buy with the default selection
        // sends count 1, once.
        assertEquals(0, backend.received("add_shopcar_order").size());

        a.findViewById(R.id.commodity_module_buy).performClick();
        idleUntil(() -> "(1)".equals(text(a, R.id.cert_count)));
        assertEquals(1, backend.received("add_shopcar_order").size());
        assertEquals("1", backend.lastRequest("add_shopcar_order").get("count"));
        assertEquals("402", backend.lastRequest("add_shopcar_order").get("sg_id"));
    }

    @Test
    public void noticeDialogShowsShopMessageAndCloses() {
        CommodityActivity a = openSignedOut("401");
        // Waits for the shop message request so the dialog has its text when opened.
        idleUntil(() -> backend.received("get_shopcar_message").size() > 0);
        a.findViewById(R.id.btn_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("满500元免运费；订单送出后客服将以电话与您确认。", ((TextView) d.findViewById(R.id.booking_explain)).getText().toString());
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void facebookLoginBoxSendsTheProfileOfAUserWithoutEmail() throws Exception {
        // the product page's login box of the Facebook (Taiwan) variant
        FacebookLoginView login = new FacebookLoginView(RuntimeEnvironment.getApplication());
        // Opens an active session for a user without email permission, and updateView then sends
        // that profile.
        CommunityScreens.withoutEmail(() -> Session.openActiveSession(null, true, null));
        login.updateView();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
        assertEquals("female", backend.lastRequest("set_fb_info").get("fb_sex"));
        assertFalse(backend.lastRequest("set_fb_info").containsKey("fb_email"));
        // Clears the active session so it does not carry over into later tests.
        Session.setActiveSession(null);
    }
}
