/*
 * Drives the app from the home module list into the web-link screen under Robolectric. The test
 * clicks a list row and takes the intent the home activity tried to start. It builds the web
 * activity from that intent by hand, then checks the title, the loaded address, the JavaScript
 * setting and the WebViewClient. Last, it checks that the back button finishes the activity.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends AppTestCase {

    @Test
    public void webLinkModuleShowsItsTitleAndPageAndGoesBack() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows appear only after the module data is laid out, so the wait needs more than three
        // children before index 3 can be clicked.
        idleUntil(() -> home.findViewById(R.id.module_list) != null && ((ListView) home.findViewById(R.id.module_list)).getChildCount() > 3);
        // the fourth module of the data: 官方网站 (moid 5)
        ((ListView) home.findViewById(R.id.module_list)).getChildAt(3).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // that follows still finds it.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent it = shadowOf(home).getNextStartedActivity();

        // Robolectric only records a started intent and launches nothing, so the target activity
        // is built here from that recorded intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
        WebView page = (WebView) web.findViewById(R.id.module_1_content);
        assertEquals("官方网站", ((TextView) web.findViewById(R.id.module_2_title_name)).getText().toString());
        assertEquals("http://www.example.com/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // links open inside the page, not in a browser
        assertNotNull(shadowOf(page).getWebViewClient());

        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());
    }
}
