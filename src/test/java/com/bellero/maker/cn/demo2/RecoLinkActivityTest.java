/*
 * Checks that the recommended-links screen lists the links loaded for the aid, moid and apid
 * extras. It also checks that tapping a row opens that row's URL through an ACTION_VIEW intent.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RecoLinkActivityTest extends AppTestCase {

    @Test
    public void listsTheLinksAndATapOpensOne() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecoLinkActivity.class)
                .putExtra("aid", "19").putExtra("moid", "11").putExtra("apid", "111").putExtra("title", "推荐链接");
        RecoLinkActivity a = Robolectric.buildActivity(RecoLinkActivity.class, start).setup().get();
        ListView list = (ListView) a.findViewById(R.id.article_list);
        // getChildCount counts laid-out rows, so this waits for both the load and the layout.
        idleUntil(() -> list.getChildCount() == 3);

        assertEquals("推荐链接", ((TextView) a.findViewById(R.id.module_2_title_name)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("线上菜单", ((TextView) row.findViewById(R.id.item_module_name)).getText().toString());
        assertEquals("http://www.example.com/menu", ((TextView) row.findViewById(R.id.item_module_time)).getText().toString());

        // The URL shown in the row's time field is the same string that must become the intent's
        // data.
        row.performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/menu", link.getDataString());
    }
}
