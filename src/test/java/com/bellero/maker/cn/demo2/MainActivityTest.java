/*
 * Covers the home screen when the test leaves laid unset: a 19-module list with names and loaded
 * icons over a Type1MainView background, and a back press that asks before closing.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.view.Type1MainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

    @Test
    public void layoutOneListsModulesWithIconsOverBackground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.module_list) != null
                && ((ListView) main.findViewById(R.id.module_list)).getCount() == 19);
        ListView list = (ListView) main.findViewById(R.id.module_list);
        // An exact 480 × 8000 measure and layout make the list create its visible rows, so
        // getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        View first = list.getChildAt(0);
        idleUntil(() -> ((ImageView) first.findViewById(R.id.pic_imageView)).getDrawable() instanceof BitmapDrawable);

        assertEquals("关于我们", ((TextView) first.findViewById(R.id.item_module_name)).getText().toString());
        // getView with a null convertView inflates a separate row for position 16, outside the
        // laid-out children.
        View last = list.getAdapter().getView(16, null, list);
        assertEquals("门诊挂号", ((TextView) last.findViewById(R.id.item_module_name)).getText().toString());
        // The first module's icon is loaded as a bitmap 48 px wide.
        assertEquals(48, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.pic_imageView)).getDrawable()).getBitmap().getWidth());
        View home = main.findViewById(android.R.id.content);
        idleUntil(() -> findType1(home).getBackground() instanceof BitmapDrawable);
    }

    private static Type1MainView findType1(View content) {
        View v = ((android.view.ViewGroup) content).getChildAt(0);
        assertTrue(v instanceof Type1MainView);
        return (Type1MainView) v;
    }

    @Test
    public void backAsksAndConfirmCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The back press only shows the dialog; the activity finishes only after the positive
        // button.
        assertTrue(!main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
    }
}
