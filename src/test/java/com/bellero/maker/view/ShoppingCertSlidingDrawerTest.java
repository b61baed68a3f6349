/*
 * Tests the cart drawer on the page for product 401. Before each test, the setup opens the page,
 * picks spinner position 1 and taps buy. It waits for the badge to read "(1)", then opens the
 * drawer and waits for the list's rows. After each test, the Weibo access token and the
 * spinner-selection property are cleared. The tests cover the cart row and total, quantity changes
 * sent as add_shopcar_order, deletion behind a confirm dialog, the checkout form's checks and
 * request, and how the next form is filled from the last order.
 */
package com.bellero.maker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.cn.demo2.CommodityActivity;
import com.bellero.maker.cn.demo2.CommodityActivityTest;
import com.bellero.maker.cn.demo2.R;

import com.weibo.net.Weibo;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart drawer, on the product page, of a Weibo shopper who bought 2 × 美式咖啡 (60 each). */
public class ShoppingCertSlidingDrawerTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test, so a and rows always belong to the activity built
     * in that test's setup.
     */
    CommodityActivity a;
    ListView rows;

    @Before
    public void shopperWithTwoCoffees() {
        a = CommodityActivityTest.openSignedOut("401");
        ((Spinner) a.findViewById(R.id.commodity_module_count_spinner)).setSelection(1);
        a.findViewById(R.id.commodity_module_buy).performClick();
        // The badge counts cart lines, not items: buying two of one product shows "(1)".
        idleUntil(() -> "(1)".equals(text(R.id.cert_count)));
        CustomSlidingDrawer drawer = (CustomSlidingDrawer) a.findViewById(R.id.SlidingDrawer);
        assertFalse(drawer.isLocked());
        drawer.open();
        rows = (ListView) a.findViewById(R.id.orderlistView);
        // The cart line is child 0, which row() reads; the wait needs more than one child before
        // any test touches it.
        idleUntil(() -> rows.getChildCount() > 1);
    }

    @After
    public void signOutAndRestoreSpinnerEvents() {
        Weibo.getInstance().setAccessToken(null);
        // Clearing the property keeps spinner behaviour set by any test from reaching later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    View row(int id) {
        // row() looks only in the first list child; every test here has a single cart line.
        return rows.getChildAt(0).findViewById(id);
    }

    void setText(int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void cartShowsTheShoppersRowsBadgeAndTotal() {
        assertEquals(CommodityActivityTest.SHOPPER, backend.lastRequest("get_content_shopcar_order").get("fb_id"));
        assertEquals("美式咖啡", ((TextView) row(R.id.order_item_title)).getText().toString());
        assertEquals("60", ((TextView) row(R.id.order_item_price)).getText().toString());
        assertEquals("2", ((Spinner) row(R.id.order_item_count)).getSelectedItem());
        // Quantity choices are strings with 20 entries. Position 1 shows "2" and position 4 shows
        // "5", so each entry is one more than its index.
        assertEquals(20, ((Spinner) row(R.id.order_item_count)).getCount());
        // The total is the line price times the count: 60 × 2 = 120.
        assertEquals("120", text(R.id.view_cert_bottom_total));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_layout1).getVisibility());
    }

    /** Coming back to the screen (onRestart) reloads the cart; a reload that fails tells the list its rows are gone. */
    @Test
    public void aFailedReloadLeavesTheListInStepWithItsRows() {
        // A closed loopback port makes the reload fail.
        System.setProperty("maker.host", "http://127.0.0.1:1");
        ((ShoppingCertSlidingDrawer) a.findViewById(R.id.slidingDrawer1)).syncWeibo();
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getCount());
    }

    @Test
    public void changingQuantityStoresTheNewCountForTheWeiboShopper() {
        ((Spinner) row(R.id.order_item_count)).setSelection(4);
        // After position 4 ("5") is chosen, the total becomes 5 × 60 = 300.
        idleUntil(() -> "300".equals(text(R.id.view_cert_bottom_total)));

        // There are two add requests: one from the buy in setup and one from the spinner change.
        assertEquals(2, backend.received("add_shopcar_order").size());
        Map<String, String> add = backend.lastRequest("add_shopcar_order");
        assertEquals("5", add.get("count"));
        assertEquals(CommodityActivityTest.SHOPPER, add.get("fb_id"));
        assertEquals("401", add.get("sg_id"));
        assertEquals("5", ((Spinner) row(R.id.order_item_count)).getSelectedItem());
    }

    @Test
    public void deletingARowAsksThenRemovesIt() {
        row(R.id.order_item_delete).performClick();
        // The negative button is tapped first, and only one delete request is expected below, so a
        // cancelled confirm sends nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(R.id.order_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "(0)".equals(text(R.id.cert_count)));

        assertEquals(1, backend.received("del_shopcar_order").size());
        assertEquals("购物车是空的", text(R.id.order_msg));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_msg).getVisibility());
        // An empty cart shows the message and hides the list layout.
        assertEquals(View.GONE, a.findViewById(R.id.order_layout1).getVisibility());
    }

    @Test
    public void checkoutSendsTheOrderWithTheCartLinesAndShowsTheShopMessage() {
        a.findViewById(R.id.order_step_one_click).performClick();
        // The form's first field is filled from the user-info request, so the test waits for both
        // before it types.
        idleUntil(() -> backend.received("get_shopcar_order_user_info").size() > 0 && text(R.id.mall_cert_editText1).length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_layout2).getVisibility());
        setText(R.id.mall_cert_editText1, "Wang Xiao");
        setText(R.id.mall_cert_editText2, "+86 138 0013 8000");
        // The "&" in the address arrives unchanged in the request below, which shows that the
        // value is form-encoded.
        setText(R.id.mall_cert_editText4, "北京市 朝阳区 1号 & 2号");
        a.findViewById(R.id.mall_step2_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(R.id.mall_order_info).length() > 0);

        Map<String, String> order = backend.lastRequest("add_shopcar_order_over");
        // Each cart line is sent as product id, "x", then count; for 2 of product 401 that is
        // "401x2", with total 2 × 60 = 120.
        assertEquals("401x2", order.get("lines"));
        assertEquals("120", order.get("sg_total"));
        assertEquals(CommodityActivityTest.SHOPPER, order.get("fb_id"));
        assertEquals("Wang Xiao", order.get("name"));
        assertEquals("+86 138 0013 8000", order.get("tel"));
        assertEquals("北京市 朝阳区 1号 & 2号", order.get("address"));
        assertEquals("null", order.get("email"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_layout3).getVisibility());
        assertEquals("满500元免运费；订单送出后客服将以电话与您确认。", text(R.id.mall_order_info));

        a.findViewById(R.id.mall_step3_ok).performClick();
        // Confirming step 3 empties the cart, so the badge reads "(0)" at once.
        assertEquals("(0)", text(R.id.cert_count));
    }

    @Test
    public void nameAndPhoneAreRequiredAndNothingIsSentWithoutThem() {
        a.findViewById(R.id.order_step_one_click).performClick();
        idleUntil(() -> text(R.id.mall_cert_editText1).length() > 0);
        assertEquals("", text(R.id.mall_cert_editText2));

        a.findViewById(R.id.mall_step2_ok).performClick();
        // The phone is checked first: with a name present and no phone, the toast names the phone
        // and focus moves to that field.
        assertEquals("尚未填寫連絡電話", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.mall_cert_editText2).hasFocus());

        setText(R.id.mall_cert_editText1, "");
        setText(R.id.mall_cert_editText2, "13800138000");
        a.findViewById(R.id.mall_step2_ok).performClick();
        assertEquals("尚未填寫姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.mall_cert_editText1).hasFocus());

        // No confirm dialog opened, so no order could be sent. The idle call lets any queued work
        // run before the backend count is checked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(() -> true);
        assertEquals(0, backend.received("add_shopcar_order_over").size());
    }

    @Test
    public void nextCheckoutFillsTheFormFromTheShoppersLastOrder() {
        a.findViewById(R.id.order_step_one_click).performClick();
        idleUntil(() -> text(R.id.mall_cert_editText1).length() > 0);
        setText(R.id.mall_cert_editText1, "Wang Xiao");
        setText(R.id.mall_cert_editText2, "138 0013 8000");
        setText(R.id.mall_cert_editText3, "");
        setText(R.id.mall_cert_editText4, "北京市朝阳区1号");
        a.findViewById(R.id.mall_step2_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(R.id.mall_order_info).length() > 0);
        a.findViewById(R.id.mall_step3_ok).performClick();
        // The checkout emptied the cart, so the product is bought again to give the next checkout
        // a line.
        a.findViewById(R.id.commodity_module_buy).performClick();
        idleUntil(() -> "(1)".equals(text(R.id.cert_count)));
        a.findViewById(R.id.mall_clear_data_button).performClick();

        a.findViewById(R.id.order_step_one_click).performClick();
        idleUntil(() -> text(R.id.mall_cert_editText1).length() > 0);
        // After the clear-data button, the next form is still filled from the previous order's
        // values, and the emptied third field stays empty.
        assertEquals("Wang Xiao", text(R.id.mall_cert_editText1));
        assertEquals("138 0013 8000", text(R.id.mall_cert_editText2));
        assertEquals("北京市朝阳区1号", text(R.id.mall_cert_editText4));
        assertEquals("", text(R.id.mall_cert_editText3));
        assertEquals("", text(R.id.mall_cert_editText5));
    }
}
