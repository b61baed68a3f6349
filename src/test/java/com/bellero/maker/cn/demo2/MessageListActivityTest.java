/*
 * Tests the message board opened with module 8's extras and its sign-in comment boxes. Each test
 * starts signed out through CommunityScreens.signedOut. The board test loads three messages, signs
 * in, checks the profile sent to set_fb_info, then posts one message and expects it at the top
 * with the box cleared. The second test opens a session for a user without an email and checks the
 * profile the box sends.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.CommunityScreens.row;
import static com.bellero.maker.cn.demo2.CommunityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.view.FacebookLoginCommentView;
import com.facebook.Session;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageListActivityTest extends AppTestCase {

    /** The extras the home screen gives the board (module 8). */
    static Intent board() {
        return new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("aid", "19")
                .putExtra("moid", "8").putExtra("apid", "108").putExtra("title", "留言板");
    }

    @Before
    public void signedOut() {
        // Clears any sign-in before each test, so the comment box starts hidden.
        CommunityScreens.signedOut();
    }

    @Test
    public void boardShowsMessagesAndPostsOneAfterWeiboSignIn() {
        MessageListActivity board = Robolectric.buildActivity(MessageListActivity.class, board()).setup().get();
        ListView list = (ListView) board.findViewById(R.id.message_list);
        idleUntil(() -> list.getCount() == 3);

        View top = row(list, 0);
        assertEquals("留言板", text(board, R.id.module_2_title_name));
        assertEquals("阿华", text(top, R.id.message_username));
        assertEquals("可以包场吗？", text(top, R.id.message_content));
        assertEquals("2024-05-03 15:20", text(top, R.id.message_time));
        // The first row's reply counter reads + while the third row's reads 3.
        assertEquals("+", text(top, R.id.reply_count));
        assertEquals("3", text(list.getChildAt(2), R.id.reply_count));
        // Waits for the row's picture to finish loading, when its progress bar hides.
        idleUntil(() -> top.findViewById(R.id.pic_progressBar).getVisibility() == View.GONE);

        EditText box = (EditText) board.findViewById(R.id.edit_comment);
        assertEquals(View.GONE, box.getVisibility());
        // Signing in must send the profile once to set_fb_info, show the comment box and hide the
        // sign-in button.
        board.findViewById(R.id.sina_login).performClick();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.sina_login).getVisibility());
        Map<String, String> profile = backend.lastRequest("set_fb_info");
        assertEquals("100000000000001", profile.get("fb_id"));
        assertEquals("Wang Xiao 明", profile.get("fb_name"));
        assertEquals("1", profile.get("fb_sex"));
        assertEquals("http://127.0.0.1:" + backend.port() + "/images/user.png", profile.get("profile_imageurl"));

        // The first click comes with an empty box. Since only one add_topic_list_content request
        // is received, that click posts nothing, and the typed text is posted by the second click.
        board.findViewById(R.id.sina_comment).performClick();
        box.setText("周日几点开门？");
        board.findViewById(R.id.sina_comment).performClick();
        idleUntil(() -> list.getCount() == 4);

        assertEquals(1, backend.received("add_topic_list_content").size());
        Map<String, String> sent = backend.lastRequest("add_topic_list_content");
        assertEquals("周日几点开门？", sent.get("answer"));
        assertEquals("5001", sent.get("cid"));
        assertEquals("0", sent.get("re_ct_id"));
        // The new post is shown at row 0 under the signed-in name.
        assertEquals("Wang Xiao 明", text(row(list, 0), R.id.message_username));
        assertEquals("周日几点开门？", text(row(list, 0), R.id.message_content));
        assertEquals("", box.getText().toString());
    }

    @Test
    public void facebookCommentBoxSendsTheProfileOfAUserWithoutEmail() throws Exception {
        // the board's comment box of the Facebook (Taiwan) variant
        FacebookLoginCommentView login = new FacebookLoginCommentView(RuntimeEnvironment.getApplication());
        // The session is opened inside CommunityScreens.withoutEmail, so the profile the box reads
        // has no email.
        CommunityScreens.withoutEmail(() -> Session.openActiveSession(null, true, null));
        login.updateView();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
        // A female profile is sent as "female", and fb_email is left out entirely.
        assertEquals("female", backend.lastRequest("set_fb_info").get("fb_sex"));
        assertFalse(backend.lastRequest("set_fb_info").containsKey("fb_email"));
        // Clears the active session so later tests do not start signed in.
        Session.setActiveSession(null);
    }
}
