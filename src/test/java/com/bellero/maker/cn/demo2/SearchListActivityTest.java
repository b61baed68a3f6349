/*
 * Checks that the search results screen takes a percent-encoded search extra and sends the words
 * to the backend with get_module_content. It then lists the matching articles and opens a tapped
 * one in ArticleActivity. search builds the screen and blocks until the flipper shows child 1,
 * which the tests treat as results being ready.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.ArticleListActivityTest.rowTitle;
import static com.bellero.maker.cn.demo2.ArticleListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.bellero.maker.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchListActivityTest extends AppTestCase {

    private SearchListActivity search(String encoded) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
                .putExtra("aid", "19").putExtra("moid", "2").putExtra("apid", "102").putExtra("search", encoded);
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        // Waits for the flipper to switch to child 1, so callers can read rows without waiting
        // again.
        idleUntil(() -> ((ViewFlipper) a.findViewById(R.id.search_flipper)).getDisplayedChild() == 1);
        return a;
    }

    @Test
    public void showsTheArticlesMatchingTheTypedWordsAndOpensOne() {
        SearchListActivity a = search("%E5%92%96%E5%95%A1");

        // The backend must receive the words decoded, not the encoded form passed in the extra.
        assertEquals("咖啡", backend.lastRequest("get_module_content").get("search"));
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.search_flipper)).getDisplayedChild());
        assertEquals(2, rows(a));
        assertEquals("春季新品咖啡上市", rowTitle(a, 0));
        assertEquals("手冲咖啡课程开课", rowTitle(a, 1));

        ((ListView) a.findViewById(R.id.article_list)).getChildAt(1).performClick();
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // Row 1 maps to article 2007, which is passed on as cid.
        assertEquals("2007", article.getStringExtra("cid"));
    }
}
