/*
 * Drives the message board and its reply thread together under Robolectric. A message is tapped on
 * the board, and the intent the board starts is replayed to build the thread screen. The backend's
 * recorded requests are then checked against what both screens show. Each test starts signed out,
 * so signing in goes through a login button, which sends set_fb_info. The board's controller is
 * kept so that a window-focus change can be simulated after the thread closes, and the board is
 * expected to fetch again.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.CommunityScreens.row;
import static com.bellero.maker.cn.demo2.CommunityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellero.maker.AppTestCase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageReplyActivityTest extends AppTestCase {

    @Before
    public void signedOut() {
        CommunityScreens.signedOut();
    }

    /** Opens the board, waits for its messages and taps message i; returns the board's controller. */
    private ActivityController<MessageListActivity> boardOpening(int i) {
        ActivityController<MessageListActivity> board = Robolectric.buildActivity(MessageListActivity.class,
                MessageListActivityTest.board()).setup();
        ListView list = (ListView) board.get().findViewById(R.id.message_list);
        // Waits for the board's three messages, because tapping a row before it exists would fail.
        idleUntil(() -> list.getCount() == 3);
        // Clicks the row's content layout. The started intent is left in the board's shadow for
        // the caller to read.
        row(list, i).findViewById(R.id.message_content_layout).performClick();
        return board;
    }

    @Test
    public void threadShowsRepliesPostsOneAndBoardReloadsItsCount() {
        ActivityController<MessageListActivity> board = boardOpening(2);
        // getNextStartedActivity only records the intent. The thread screen does not run until it
        // is built from that intent.
        Intent open = shadowOf(board.get()).getNextStartedActivity();
        assertEquals(MessageReplyActivity.class.getName(), open.getComponent().getClassName());
        // Message 2 carries id 7001, which the thread later sends back as re_ct_id when posting.
        assertEquals("7001", open.getStringExtra("ct_id"));

        MessageReplyActivity thread = Robolectric.buildActivity(MessageReplyActivity.class, open).setup().get();
        ListView replies = (ListView) thread.findViewById(R.id.message_list);
        // Thread 7001 has three replies. Because replies exist, the no-reply layout must be
        // hidden.
        idleUntil(() -> replies.getCount() == 3);
        assertEquals("留言板", text(thread, R.id.module_2_title_name));
        assertEquals("小明", text(thread, R.id.message_username));
        assertEquals("请问周末有营业吗？", text(thread, R.id.message_content));
        assertEquals("2024-05-01 10:00", text(thread, R.id.message_time));
        assertEquals("我也想知道，感谢回复。", text(row(replies, 0), R.id.reply_user_contet));
        assertEquals(View.GONE, thread.findViewById(R.id.no_reply_layout).getVisibility());

        thread.findViewById(R.id.sina_login).performClick();
        // The profile post is asynchronous, so this waits until exactly one set_fb_info has
        // arrived before typing.
        idleUntil(() -> backend.received("set_fb_info").size() == 1);
        assertEquals("Wang Xiao 明", backend.lastRequest("set_fb_info").get("fb_name"));
        ((EditText) thread.findViewById(R.id.edit_comment)).setText("好的，周日见！");
        thread.findViewById(R.id.sina_comment).performClick();
        // A fourth row means the post succeeded. The reply shows at index 0, so new replies go to
        // the top.
        idleUntil(() -> replies.getCount() == 4);

        Map<String, String> sent = backend.lastRequest("add_topic_list_content");
        assertEquals("7001", sent.get("re_ct_id"));
        assertEquals("好的，周日见！", sent.get("answer"));
        View mine = row(replies, 0);
        assertEquals("Wang Xiao 明", text(mine, R.id.reply_user_name));
        assertEquals("好的，周日见！", text(mine, R.id.reply_user_contet));

        thread.findViewById(R.id.btn_back).performClick();
        assertEquals(true, thread.isFinishing());
        // After the thread finishes, the board regains focus. It must then fetch again, bringing
        // get_module_content requests to four, and show message 2's count as 4.
        board.windowFocusChanged(true);
        ListView list = (ListView) board.get().findViewById(R.id.message_list);
        idleUntil(() -> backend.received("get_module_content").size() == 4 && "4".equals(text(row(list, 2), R.id.reply_count)));
    }

    @Test
    public void signedInOnBoardThreadWithoutRepliesOpensReadyToReply() {
        // Message 0 has no replies. Signing in on the board before the thread exists means the
        // thread must open already signed in.
        ActivityController<MessageListActivity> board = boardOpening(0);
        board.get().findViewById(R.id.sina_login).performClick();
        Intent open = shadowOf(board.get()).getNextStartedActivity();
        idleUntil(() -> backend.received("set_fb_info").size() == 1);

        MessageReplyActivity thread = Robolectric.buildActivity(MessageReplyActivity.class, open).setup().get();
        // Waits on the header text instead of the list, since an empty list gives no row count to
        // wait for.
        idleUntil(() -> "阿华".equals(text(thread, R.id.message_username)));
        assertEquals(0, ((ListView) thread.findViewById(R.id.message_list)).getCount());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.no_reply_layout).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.edit_comment).getVisibility());
        assertEquals(View.GONE, thread.findViewById(R.id.sina_login).getVisibility());
    }
}
