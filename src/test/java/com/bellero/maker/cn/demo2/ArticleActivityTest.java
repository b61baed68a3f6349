/*
 * Opens the article screen for different modules and checks what it fetches and shows, where its
 * route button sends the user and which reply screen each reply area opens. Every test builds the
 * screen through open, so asserts run on loaded content. The HTML body is read back from the
 * WebView's last load, and started screens are read from the activity's shadow.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ArticleActivityTest extends AppTestCase {

    /**
     * Extras come as name, value pairs, so their count must be even; an odd count makes the loop
     * read past the end of the array.
     */
    private ArticleActivity open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Waiting on a non-empty title lets the asserts run on loaded content rather than on the
        // empty layout.
        idleUntil(() -> text(a, R.id.module_1_title).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String body(Activity a) {
        // The body is not read from a view's text: the screen loads it as data with a base URL,
        // and the shadow keeps the last such load.
        return shadowOf((WebView) a.findViewById(R.id.module_1_content)).getLastLoadDataWithBaseURL().data;
    }

    /** Gives the device a position after the screen is up (the listener must be registered for it to arrive). */
    static void giveLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS before simulating the fix, then runs one idle pass so the position reaches
        // the screen's listener before the next click.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf(lm).simulateLocation(l);
        idleUntil(() -> true);
    }

    @Test
    public void moduleArticleShowsAndRoutesFromDeviceAndOpensReplies() {
        ArticleActivity a = open("aid", "19", "moid", "1", "apid", "101", "title", "关于我们");

        assertEquals("关于我们", text(a, R.id.module_2_title_name));
        assertEquals("关于示范小店", text(a, R.id.module_1_title));
        assertEquals("2024-03-01", text(a, R.id.module_1_date));
        assertEquals("留言列表 (7)", text(a, R.id.module_1_msg_count));
        assertTrue(body(a).contains("提供<b>咖啡</b>"));
        View route = a.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, route.getVisibility());

        route.performClick();
        // With no device position yet, the map link has only the destination, daddr. The next link
        // adds saddr, the device's latitude and longitude joined by %20.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?f=d&daddr=25.0478%20121.5170&hl=en", map.getDataString());
        giveLocation(25.04, 121.565);
        route.performClick();
        assertEquals("http://maps.google.com/maps?f=d&saddr=25.04%20121.565&daddr=25.0478%20121.5170&hl=en",
                shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.reply_layout).performClick();
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
        // The reply screen gets cid 1001 even though the intent that opened the article carried no
        // cid, so the value comes from the fetched content.
        assertEquals("1001", replies.getStringExtra("cid"));
        assertEquals("101", replies.getStringExtra("apid"));
    }

    @Test
    public void articleWithoutLocationHasNoRouteButton() {
        ArticleActivity a = open("aid", "19", "moid", "1", "apid", "121", "title", "营业时间");

        assertEquals("营业时间", text(a, R.id.module_1_title));
        // This article has no location, so the route button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void listArticleIsFetchedByCidAndRepliesGoToIt() {
        ArticleActivity a = open("aid", "19", "moid", "2", "apid", "102", "cid", "2004", "title", "新店开幕 Coffee Day");

        // The cid given in the extras is sent in the content request.
        assertEquals("2004", backend.lastRequest("get_module_content").get("cid"));
        assertEquals("新店开幕 Coffee Day", text(a, R.id.module_1_title));
        assertEquals("留言列表 (0)", text(a, R.id.module_1_msg_count));
        assertTrue(body(a).contains("第4则消息"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());

        a.findViewById(R.id.reply_msg_layout).performClick();
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals("2004", replies.getStringExtra("cid"));
    }

    @Test
    public void forumTopicShowsIntroAndOpensTopicComments() {
        ArticleActivity a = open("aid", "19", "moid", "15", "apid", "115", "cid", "8001", "clt_id", "1", "cl_id", "9001",
                "title", "讨论区");

        assertEquals("手冲咖啡的水温", text(a, R.id.module_1_title));
        assertEquals("2024-06-01", text(a, R.id.module_1_date));
        assertTrue(text(a, R.id.module_1_msg_count).startsWith("留言列表 ("));
        assertTrue(body(a).contains("欢迎大家一起讨论"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());

        a.findViewById(R.id.reply_layout).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        // A forum topic's reply area opens the topic comment screen instead of ReplyActivity and
        // passes cl_id and cid on from the extras.
        assertEquals(Article3TopicCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("9001", comments.getStringExtra("cl_id"));
        assertEquals("8001", comments.getStringExtra("cid"));

        // This topic has no intro text; the page still loads, with an empty body element.
        ArticleActivity noIntro = open("aid", "19", "moid", "15", "apid", "115", "cid", "8001", "clt_id", "3", "cl_id", "9201",
                "title", "讨论区");
        assertEquals("本周公休", text(noIntro, R.id.module_1_title));
        assertTrue(body(noIntro).contains("<body></body>"));
    }
}
