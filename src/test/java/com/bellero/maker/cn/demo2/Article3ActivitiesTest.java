package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.CommunityScreens.pullUp;
import static com.bellero.maker.cn.demo2.CommunityScreens.row;
import static com.bellero.maker.cn.demo2.CommunityScreens.rows;
import static com.bellero.maker.cn.demo2.CommunityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The forum (module 15): categories, a category's topics, search, and a topic opened as an article. */
public class Article3ActivitiesTest extends AppTestCase {

    /** Opens the forum as the home screen does and taps the first category ("咖啡讨论"). */
    private Article3TopicListActivity openFirstCategory() {
        // Passes the same extras the home screen would send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Article3TypeListActivity.class).putExtra("aid", "19")
                .putExtra("moid", "15").putExtra("apid", "115").putExtra("title", "讨论区");
        Article3TypeListActivity types = Robolectric.buildActivity(Article3TypeListActivity.class, intent).setup().get();
        ListView list = (ListView) types.findViewById(R.id.type_list);
        // Waits for the backend's three categories to appear.
        idleUntil(() -> list.getCount() == 3);
        assertEquals("讨论区", text(types, R.id.module_2_title_name));
        assertEquals("甜点分享", text(row(list, 1), R.id.item_module_name));
        // Tapping a row starts the topic list; the test builds it from the captured intent, since
        // Robolectric does not start it.
        row(list, 0).performClick();
        Intent open = shadowOf(types).getNextStartedActivity();
        assertEquals(Article3TopicListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(Article3TopicListActivity.class, open).setup().get();
    }

    /** Types the words in the topic list's search box and presses Go; returns the search screen. */
    private Article3SearchActivity search(Article3TopicListActivity topics, String words) {
        // The share button opens the search box here, and the test checks it became visible.
        topics.findViewById(R.id.btn_share).performClick();
        EditText box = (EditText) topics.findViewById(R.id.search_edit);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText(words);
        // Pressing Go on the box starts the search screen with the typed words.
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(Article3SearchActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(Article3SearchActivity.class, open).setup().get();
    }

    /** Binds the row of topic `from` (with an icon) again to topic `to` (without one), as scrolling reuses rows. */
    private static void reusedRowDropsTheIcon(ListView list, int from, int to) {
        // Binds topic `from` to a fresh row and waits for its icon; rebinding that same view to
        // topic `to` must replace the drawable, or the old icon would show on a topic without one.
        View view = list.getAdapter().getView(from, null, list);
        PicImageView pic = (PicImageView) view.findViewById(R.id.item_module_icon);
        idleUntil(() -> pic.getBitmap() != null);
        Drawable icon = ((ImageView) view.findViewById(R.id.pic_imageView)).getDrawable();
        list.getAdapter().getView(to, view, list);
        assertNotSame(icon, ((ImageView) view.findViewById(R.id.pic_imageView)).getDrawable());
    }

    @Test
    public void categoryTopicsPageOnPullUpAndATopicOpensAsArticle() {
        Article3TopicListActivity topics = openFirstCategory();
        ListView list = (ListView) topics.findViewById(R.id.topic_list);
        // The first page holds five topics.
        idleUntil(() -> rows(list) == 5);
        assertEquals("咖啡讨论", text(topics, R.id.module_2_title_name));
        assertEquals("手冲咖啡的水温", text(row(list, 0), R.id.item_module_name));
        reusedRowDropsTheIcon(list, 0, 1);
        // Pulling up loads the next page, which brings the list to seven rows.
        pullUp(list);
        idleUntil(() -> rows(list) == 7);
        // The next-page request starts at 5, the count of topics already listed, and keeps
        // category 1.
        assertEquals("5", backend.lastRequest("get_module_content").get("start"));
        assertEquals("1", backend.lastRequest("get_module_content").get("clt_id"));
        assertEquals("低因咖啡好喝吗", text(row(list, 6), R.id.item_module_name));

        // Tapping a topic opens it as an article, whose request carries that topic's cl_id 9001.
        row(list, 0).performClick();
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        idleUntil(() -> "手冲咖啡的水温".equals(text(article, R.id.module_1_title)));
        assertEquals("9001", backend.lastRequest("get_module_content").get("cl_id"));
        // The reply area opens the topic's comments with the same cl_id.
        article.findViewById(R.id.reply_layout).performClick();
        Intent comments = shadowOf(article).getNextStartedActivity();
        assertEquals(Article3TopicCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("9001", comments.getStringExtra("cl_id"));
    }

    @Test
    public void searchShowsMatchingTopicsAndItsNextPagesKeepTheWords() {
        // With the page setting at 2, the search shows two topics and each pull-up adds two.
        backend.set("setting", "page", "2");
        Article3TopicListActivity topics = openFirstCategory();
        Article3SearchActivity found = search(topics, "咖啡");
        ListView list = (ListView) found.findViewById(R.id.article_list);
        idleUntil(() -> rows(list) == 2);
        // The flipper shows child 1 once results have arrived.
        assertEquals(1, ((ViewFlipper) found.findViewById(R.id.search_flipper)).getDisplayedChild());
        pullUp(list);
        idleUntil(() -> rows(list) == 4);

        // The next-page request still carries the search words, so every row found contains them.
        assertEquals("咖啡", backend.lastRequest("get_module_content").get("search"));
        for (int i = 0; i < 4; i++) {
            assertTrue(text(row(list, i), R.id.item_module_name).contains("咖啡"));
        }
        // Rows reused in the search list must also drop the previous icon.
        reusedRowDropsTheIcon(list, 0, 2);
    }
}
