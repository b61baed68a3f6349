/*
 * Drives the topic comment screen through its reply list. The setup opens the screen signed out
 * with the extras of a forum topic and waits for the first page of five rows. Each test then
 * pages, signs in through the Facebook button or signs out. Assertions read what the screen shows
 * and the requests recorded by the shared backend, so a request is checked only after waiting for
 * it to arrive.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.CommunityScreens.pullUp;
import static com.bellero.maker.cn.demo2.CommunityScreens.row;
import static com.bellero.maker.cn.demo2.CommunityScreens.rows;
import static com.bellero.maker.cn.demo2.CommunityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.view.FacebookLoginReplyView;
import com.facebook.Session;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Article3TopicCommentActivityTest extends AppTestCase {

    /**
     * Screen under test and its reply list, both set fresh by the setup before every test.
     */
    private Article3TopicCommentActivity comments;
    private ListView list;

    @Before
    public void openCommentsOfFirstTopic() {
        // Resets sign-in first, so every test starts from the signed-out layout where the comment
        // field is hidden.
        CommunityScreens.signedOut();
        // the extras the topic's article screen gives (topic cl_id 9001)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Article3TopicCommentActivity.class).putExtra("aid", "19")
                .putExtra("moid", "15").putExtra("apid", "115").putExtra("cid", "8001").putExtra("cl_id", "9001");
        comments = Robolectric.buildActivity(Article3TopicCommentActivity.class, intent).setup().get();
        list = (ListView) comments.findViewById(R.id.reply_list);
        // Five is the size of the first page, and later waits count rows against this baseline.
        idleUntil(() -> rows(list) == 5);
    }

    private View view(int id) {
        return comments.findViewById(id);
    }

    /**
     * Clicking the login button ends with exactly one set_fb_info request, and waiting on that
     * count keeps later asserts from reading a profile not yet sent.
     */
    private void signIn() {
        view(R.id.facebook_login).performClick();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
    }

    @Test
    public void commentsPageOnPullUpAndOneIsPostedAfterFacebookSignIn() {
        assertEquals("Amy", text(row(list, 0), R.id.reply_user_name));
        assertEquals("第7则留言：我习惯用 90 度。", text(row(list, 0), R.id.reply_user_contet));
        pullUp(list);
        // A pull-up adds the second page, two rows here, and its request starts at 5, the number
        // of rows already loaded.
        idleUntil(() -> rows(list) == 7);
        assertEquals("5", backend.lastRequest("get_topic_list3").get("start"));
        assertEquals("美美", text(row(list, 6), R.id.reply_user_name));

        assertEquals(View.GONE, view(R.id.edit_comment).getVisibility());
        signIn();
        Map<String, String> profile = backend.lastRequest("set_fb_info");
        assertEquals("100000000000001", profile.get("fb_id"));
        assertEquals("Wang Xiao 明", profile.get("fb_name"));
        assertEquals("male", profile.get("fb_sex"));
        assertEquals("wang.xiao@example.com", profile.get("fb_email"));
        assertEquals(View.VISIBLE, view(R.id.edit_comment).getVisibility());

        ((EditText) view(R.id.edit_comment)).setText("我用 88 度");
        view(R.id.facebook_comment).performClick();
        // Three list requests mean the first page, the pull-up page and one reload after posting.
        // The reload starts over, so the row count falls back from 7 to 5 with the new comment
        // first.
        idleUntil(() -> backend.received("get_topic_list3").size() == 3 && rows(list) == 5);
        Map<String, String> sent = backend.lastRequest("add_topic_list3_content");
        assertEquals("我用 88 度", sent.get("answer"));
        assertEquals("9001", sent.get("cl_id"));
        assertEquals("Wang Xiao 明", text(row(list, 0), R.id.reply_user_name));
        assertEquals("我用 88 度", text(row(list, 0), R.id.reply_user_contet));
    }

    @Test
    public void signOutButtonShowsWhenSignedInAndSignsOut() {
        // The sign-out button stays hidden while signed out and shows after sign-in.
        assertEquals(View.GONE, view(R.id.btn_refresh).getVisibility());
        signIn();
        idleUntil(() -> view(R.id.btn_refresh).getVisibility() == View.VISIBLE);
        FacebookLoginReplyView login = (FacebookLoginReplyView) view(R.id.facebook);
        assertTrue(login.isLogin());

        // Clicking it signs out in both places, the login view's flag and the Facebook session,
        // and the screen returns to the signed-out layout.
        view(R.id.btn_refresh).performClick();
        idleUntil(() -> view(R.id.facebook_login).getVisibility() == View.VISIBLE);
        assertFalse(login.isLogin());
        assertEquals(View.GONE, view(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, view(R.id.edit_comment).getVisibility());
        assertEquals(View.GONE, view(R.id.facebook_comment).getVisibility());
        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void signInWithoutEmailPermissionStillSendsTheProfile() throws Exception {
        // The profile sent in this mode has no fb_email key at all rather than an empty one.
        CommunityScreens.withoutEmail(this::signIn);
        Map<String, String> profile = backend.lastRequest("set_fb_info");
        assertEquals("female", profile.get("fb_sex"));
        assertFalse(profile.containsKey("fb_email"));
    }
}
