/*
 * Exercises the reply screen for article 1001: paging on pull-up, posting after sign-in, ignoring
 * an empty box, and signing out. The @Before opens the screen signed out and waits for the first
 * page of five replies, so every test starts from that state. signIn clicks the login button and
 * waits for the profile post. Tests that post call signIn first, because the comment box is hidden
 * while signed out.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.CommunityScreens.pullUp;
import static com.bellero.maker.cn.demo2.CommunityScreens.row;
import static com.bellero.maker.cn.demo2.CommunityScreens.rows;
import static com.bellero.maker.cn.demo2.CommunityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellero.maker.AppTestCase;
import com.weibo.net.Weibo;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReplyActivityTest extends AppTestCase {

    private ReplyActivity replies;
    private ListView list;

    @Before
    public void openRepliesOfAboutUs() {
        CommunityScreens.signedOut();
        // the extras the article screen gives (module 1 "about us", article cid 1001)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("aid", "19")
                .putExtra("moid", "1").putExtra("apid", "101").putExtra("cid", "1001");
        replies = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        list = (ListView) replies.findViewById(R.id.reply_list);
        // A first page of five rows is assumed by the offsets checked later: the next fetch starts
        // at 5.
        idleUntil(() -> rows(list) == 5);
    }

    private View view(int id) {
        return replies.findViewById(id);
    }

    private void signIn() {
        view(R.id.sina_login).performClick();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
    }

    @Test
    public void repliesPageOnPullUpAndOneIsPostedAfterSignIn() {
        View first = row(list, 0);
        assertEquals("小明", text(first, R.id.reply_user_name));
        // Replies run newest first: row 0 is the seventh reply, and after paging, row 6 is the
        // first.
        assertEquals("第7则回应：店很棒！", text(first, R.id.reply_user_contet));
        assertEquals("2024-03-20 12:00", text(first, R.id.reply_user_time));
        assertEquals(View.GONE, view(R.id.no_reply_layout).getVisibility());
        pullUp(list);
        idleUntil(() -> rows(list) == 7);
        // The second get_reply_list asks from offset 5, the number already shown. It returns only
        // two more, giving 7.
        assertEquals("5", backend.received("get_reply_list").get(1).get("start"));
        assertEquals("第1则回应：店很棒！", text(row(list, 6), R.id.reply_user_contet));

        signIn();
        assertEquals("Wang Xiao 明", backend.lastRequest("set_fb_info").get("fb_name"));
        ((EditText) view(R.id.edit_comment)).setText("环境很舒服");
        view(R.id.sina_comment).performClick();
        // Posting reloads from offset 0 and drops the second page. The list goes back to 5 rows
        // with the new reply on top, making three get_reply_list requests in all.
        idleUntil(() -> backend.received("get_reply_list").size() == 3 && rows(list) == 5);

        Map<String, String> sent = backend.lastRequest("add_reply_list_content");
        assertEquals("环境很舒服", sent.get("answer"));
        assertEquals("1001", sent.get("cid"));
        assertEquals("0", backend.lastRequest("get_reply_list").get("start"));
        assertEquals("Wang Xiao 明", text(row(list, 0), R.id.reply_user_name));
        assertEquals("环境很舒服", text(row(list, 0), R.id.reply_user_contet));
        // The box is cleared once the post has gone through.
        assertEquals("", ((EditText) view(R.id.edit_comment)).getText().toString());
    }

    @Test
    public void aShortPageEndsPagingAndAnEmptyBoxPostsNothing() {
        pullUp(list);
        idleUntil(() -> rows(list) == 7);
        // The second page had fewer than five replies, which ends paging. This pull-up sends
        // nothing and leaves the header tip empty.
        pullUp(list);
        assertEquals("", text(list, R.id.head_tipsTextView));

        signIn();
        // This click with an empty box must not post. Only the later click with text does, so
        // exactly one add_reply_list_content arrives.
        view(R.id.sina_comment).performClick();
        ((EditText) view(R.id.edit_comment)).setText("好");
        view(R.id.sina_comment).performClick();
        // Waiting for the reload after the real post ensures any post from the empty click would
        // already be recorded.
        idleUntil(() -> backend.received("get_reply_list").size() == 3);
        assertEquals(1, backend.received("add_reply_list_content").size());
    }

    @Test
    public void signOutButtonShowsWhenSignedInAndSignsOut() {
        // btn_refresh acts as the sign-out button here and stays hidden while signed out.
        assertEquals(View.GONE, view(R.id.btn_refresh).getVisibility());
        signIn();
        assertEquals(View.VISIBLE, view(R.id.btn_refresh).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.edit_comment).getVisibility());

        view(R.id.btn_refresh).performClick();
        idleUntil(() -> view(R.id.sina_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, view(R.id.edit_comment).getVisibility());
        assertEquals(View.GONE, view(R.id.sina_comment).getVisibility());
        // Signing out also clears the shared Weibo session, so the next test starts signed out.
        assertFalse(Weibo.getInstance().isSessionValid());
    }
}
