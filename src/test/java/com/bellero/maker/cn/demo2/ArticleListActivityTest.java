/*
 * Exercises the article list: paging by pull-up at the end of the list, a drag that turns back
 * before release, tapping a row and the search field. The touch helpers scroll to the last row and
 * then feed the list synthetic down, move and up events, which is how a pull-up is triggered here.
 * Paging is checked through the start values of every content request the backend recorded, in
 * order.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ArticleListActivityTest extends AppTestCase {

    private ArticleListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
                .putExtra("aid", "19").putExtra("moid", "2").putExtra("apid", "102").putExtra("title", "最新消息");
        ArticleListActivity a = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        idleUntil(() -> rows(a) == 5);
        return a;
    }

    static int rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.article_list);
        // The adapter count includes footer views, so footers are subtracted to get article rows;
        // for example, a count of 6 with one footer gives 5.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String rowTitle(Activity a, int i) {
        ListView list = (ListView) a.findViewById(R.id.article_list);
        // Only visible rows have child views, so the row is scrolled into view and then found
        // relative to the first visible position.
        list.setSelection(i);
        idleUntil(() -> true);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.item_module_name)).getText().toString();
    }

    /** Scrolls to the end of the list and drags upwards past the footer, then lets go. */
    static void pullUp(RefreshListView list) {
        // The finger goes down at y 1000 and moves up through 990 to 0, well past the footer,
        // before the lift.
        drag(list, 1000, 990, 0);
        lift(list);
    }

    /** Scrolls to the end of the list, puts a finger down at the first height and moves it through the others. */
    static void drag(RefreshListView list, float... ys) {
        // Scrolls to the last item first, so every drag starts from the end of the list.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil(() -> true);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // All events share one down time, and event i is stamped i*50 ms after it (0, 50 and
            // 100 ms for three heights), with x fixed at 100.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
    }

    static void lift(RefreshListView list) {
        long t = SystemClock.uptimeMillis();
        // The up event is stamped 500 ms ahead at y 0 and ends the gesture begun by drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    private List<String> starts() {
        List<String> out = new ArrayList<String>();
        for (Map<String, String> q : backend.received("get_module_content")) {
            out.add(q.get("start"));
        }
        return out;
    }

    @Test
    public void pullUpLoadsMorePagesUntilAShortPageEndsIt() {
        ArticleListActivity a = open();
        RefreshListView list = (RefreshListView) a.findViewById(R.id.article_list);
        assertEquals("最新消息", ((TextView) a.findViewById(R.id.module_2_title_name)).getText().toString());
        assertEquals("春季新品咖啡上市", rowTitle(a, 0));
        assertEquals("母亲节礼盒预购", rowTitle(a, 4));

        pullUp(list);
        idleUntil(() -> rows(a) == 10);
        assertEquals("夏日冰饮登场", rowTitle(a, 5));
        pullUp(list);
        // The third page brings only two rows, 12 in all, fewer than the page size of five, and
        // the footer's tip text is cleared afterwards.
        idleUntil(() -> rows(a) == 12);
        assertEquals("店休公告", rowTitle(a, 11));
        assertEquals("", ((TextView) a.findViewById(R.id.head_tipsTextView)).getText().toString());

        pullUp(list);
        idleUntil(() -> true);
        // A further pull-up sends no request: the starts stay 0, 5 and 10, one per page fetched.
        assertEquals(List.of("0", "5", "10"), starts());
        assertEquals(12, rows(a));
    }

    @Test
    public void draggingBackBelowTheFooterLoadsNothing() {
        ArticleListActivity a = open();
        RefreshListView list = (RefreshListView) a.findViewById(R.id.article_list);
        TextView tips = (TextView) a.findViewById(R.id.head_tipsTextView);
        // Ending the drag at 1100, below its start, leaves the tip on its first text and the
        // footer with no bottom padding.
        drag(list, 1000, 990, 1100);
        assertEquals("取得更多", tips.getText().toString());
        assertEquals(0, ((View) tips.getParent()).getPaddingBottom());
        lift(list);

        // Even after reaching 0, moving back to 995 before the lift resets the tip. The release
        // then loads nothing: starts keep only 0 and rows stay at 5.
        drag(list, 1000, 990, 0, 995);
        assertEquals("上拉更新", tips.getText().toString());
        lift(list);
        idleEvents();
        assertEquals(List.of("0"), starts());
        assertEquals(5, rows(a));
    }

    @Test
    public void tapOpensTheArticle() {
        ArticleListActivity a = open();
        ((ListView) a.findViewById(R.id.article_list)).getChildAt(1).performClick();

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        // The second row's tap passes cid 2002. Opening the article with that intent shows the
        // same title in the header and in the content title.
        assertEquals("2002", intent.getStringExtra("cid"));
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        TextView title = (TextView) article.findViewById(R.id.module_1_title);
        idleUntil(() -> title.getText().length() > 0);
        assertEquals("蛋糕买一送一", title.getText().toString());
        assertEquals("蛋糕买一送一", ((TextView) article.findViewById(R.id.module_2_title_name)).getText().toString());
    }

    @Test
    public void searchButtonOpensTheFieldAndGoSearchesTheTypedWords() {
        ArticleListActivity a = open();
        EditText field = (EditText) a.findViewById(R.id.search_edit);
        assertEquals(View.GONE, field.getVisibility());
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText("咖啡 课程");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        // The extra holds the typed words in encoded form rather than as typed, next to the list's
        // apid, and the field hides again once the search starts.
        assertEquals("%E5%92%96%E5%95%A1+%E8%AF%BE%E7%A8%8B", intent.getStringExtra("search"));
        assertEquals("102", intent.getStringExtra("apid"));
        assertEquals(View.GONE, field.getVisibility());
    }
}
