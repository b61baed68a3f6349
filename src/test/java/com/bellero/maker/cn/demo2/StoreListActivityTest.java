/*
 * Tests the product list of one shop category, where each list row shows two products side by
 * side. open starts the screen with the category extras that the shop screen passes. row scrolls a
 * position into view before returning its child view. Paging is checked with
 * ShoppingCartActivityTest's pull-up, offline pull-up and change-counting helpers.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StoreListActivityTest extends AppTestCase {
    /**
     * Set by each call to open.
     */
    StoreListActivity a;
    ListView list;

    /** Opens a category (1: 咖啡饮品, 6 products, pages of 5) with the extras ShoppingCartActivity gives. */
    void open(String cst) {
        Intent i = new Intent().putExtra("aid", "19").putExtra("moid", "14").putExtra("apid", "114").putExtra("cid", "3001")
                .putExtra("cst_id", cst).putExtra("title", "线上商城");
        a = Robolectric.buildActivity(StoreListActivity.class, i).setup().get();
        list = (ListView) a.findViewById(R.id.test_list);
    }

    /** Scrolls the row (two products) into view and returns it. */
    View row(int pos) {
        // getChildAt indexes only visible children. So the position is made visible and laid out
        // first, then offset by the first visible position.
        list.setSelection(pos);
        idleUntil(() -> true);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productsShowWithNamesPricesAndPicturesPageByPageAndATapOpensTheProduct() {
        open("1");
        // A first page of 5 products fills 3 rows, the last one half empty. With a trailing row,
        // that makes 4.
        idleUntil(() -> list.getCount() == 4);
        View first = row(0);
        assertEquals("美式咖啡", text(first, R.id.item_module_name1));
        assertEquals("60", text(first, R.id.item_module_price1));
        assertEquals("拿铁", text(first, R.id.item_module_name2));
        assertEquals("80", text(first, R.id.item_module_price2));
        PicImageView pic = (PicImageView) first.findViewById(R.id.item_module_icon1);
        idleUntil(() -> pic.getBitmap() != null);
        // The fifth product sits alone, so the half-empty row hides its second slot as INVISIBLE,
        // which still keeps its space.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.item_module2).getVisibility());

        ShoppingCartActivityTest.pullUpOffline(list, backend.port());
        AtomicInteger changes = ShoppingCartActivityTest.changes(list);
        ShoppingCartActivityTest.pullUp(list);
        // Waits for exactly one change, the one from the second page. The failed offline attempt
        // happened before the counter was registered.
        idleUntil(() -> changes.get() == 1);
        // Start is 5, the number of products already loaded, not the number of rows.
        assertEquals("5", backend.lastRequest("get_module_content").get("start"));
        View last = row(2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.item_module2).getVisibility());
        assertEquals("冰滴咖啡", text(last, R.id.item_module_name2));
        // Only the sixth product came back, a short page, so this pull-up must send no request.
        ShoppingCartActivityTest.pullUp(list);
        idleUntil(() -> true);
        assertEquals(2, backend.received("get_module_content").size());

        // The right-hand product of row 0 is sg_id 402. It goes to CommodityActivity together with
        // the category extras.
        row(0).findViewById(R.id.item_module2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("402", next.getStringExtra("sg_id"));
        assertEquals("19", next.getStringExtra("aid"));
        assertEquals("14", next.getStringExtra("moid"));
        assertEquals("114", next.getStringExtra("apid"));
        assertEquals("3001", next.getStringExtra("cid"));
        assertEquals("1", next.getStringExtra("cst_id"));
        assertEquals("线上商城", next.getStringExtra("title"));
    }

    /** 节庆礼盒: 中秋礼盒 has a picture, the six boxes after it have none. */
    @Test
    public void rowsOfProductsWithoutPicturesShowNoOtherProductsPicture() {
        // Page size 10 loads all seven boxes at once: 4 rows plus the trailing row.
        backend.set("setting", "page", "10");
        open("3");
        idleUntil(() -> list.getCount() == 5);
        PicImageView pic = (PicImageView) row(0).findViewById(R.id.item_module_icon1);
        idleUntil(() -> pic.getBitmap() != null);
        // Rows 1 to 3 hold only boxes without pictures. A bitmap here would be a picture belonging
        // to another product.
        for (int r = 1; r < 4; r++) {
            assertNull(((PicImageView) row(r).findViewById(R.id.item_module_icon1)).getBitmap());
        }
    }

    @Test
    public void noticeDialogShowsTheShopMessageAndCloses() {
        open("1");
        // The shop message is requested on open. The second wait drains its reply before the share
        // button opens the dialog.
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
