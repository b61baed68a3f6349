package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AlbumActivityTest extends AppTestCase {

    @Test
    public void gridShowsThePhotosInTheDataColumnsAndATapOpensTheGalleryThere() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("aid", "19").putExtra("moid", "4").putExtra("apid", "104").putExtra("title", "相册");
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, start).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.album_gallery);
        // Photos arrive asynchronously, so the test waits until all six cells exist.
        idleUntil(() -> grid.getChildCount() == 6);

        assertEquals("相册", ((TextView) a.findViewById(R.id.module_2_title_name)).getText().toString());
        assertEquals(3, grid.getNumColumns());
        assertEquals(View.GONE, a.findViewById(R.id.album_progress).getVisibility());
        PicImageView cell = (PicImageView) grid.getChildAt(4).findViewById(R.id.gird_item_icon);
        // Waits for the fifth cell's picture to load before tapping it.
        idleUntil(() -> cell.getBitmap() != null);

        grid.getChildAt(4).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), gallery.getComponent().getClassName());
        // Positions are zero-based: child 4 is the fifth photo, which is why the lists' entry 4
        // holds photo5.png and the title ending in 5.
        assertEquals(4, gallery.getIntExtra("index", -1));
        assertEquals(6, gallery.getStringArrayListExtra("image").size());
        assertTrue(gallery.getStringArrayListExtra("image").get(4).endsWith("/images/photo5.png"));
        assertEquals("店内照片 5", gallery.getStringArrayListExtra("title").get(4));
    }
}
