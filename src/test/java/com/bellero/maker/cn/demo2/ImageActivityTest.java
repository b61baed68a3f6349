/*
 * Tests the photo gallery. open() hands ImageActivity six photo URLs served by the test backend,
 * matching titles and a start index, then waits for the title popup. The title and control buttons
 * sit in popup windows, so popup() searches every root view that WindowManagerGlobal holds. page()
 * finds the photo on screen by matching a child's left edge to the pager's scroll. The controller
 * is kept in a field so a test can destroy the activity and check that nothing keeps stepping
 * afterwards.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ImageActivityTest extends AppTestCase {

    private ActivityController<ImageActivity> gallery;

    private ImageActivity open(int index) {
        ArrayList<String> images = new ArrayList<String>(), titles = new ArrayList<String>();
        for (int i = 1; i <= 6; i++) {
            images.add("http://127.0.0.1:" + backend.port() + "/images/photo" + i + ".png");
            titles.add("店内照片 " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putStringArrayListExtra("image", images).putStringArrayListExtra("title", titles).putExtra("index", index);
        gallery = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        // The title lives in a popup window, so its being found marks the gallery as ready.
        idleUntil(() -> popup(R.id.image_title) != null);
        return gallery.get();
    }

    /** A view in one of the windows on screen (the gallery's popups are windows of their own). */
    private static View popup(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            // The isShown filter makes a dismissed popup or hidden button count as absent, which
            // lets tests assert null after hiding it.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static String title() {
        return ((TextView) popup(R.id.image_title)).getText().toString();
    }

    private static PicImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one filling the
            // screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (PicImageView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void opensAtThePhotoSwipesStepsAndPlaysTheSlideshow() {
        ImageActivity a = open(4);
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewer);
        // The index is zero-based while title numbers start at 1, so index 4 shows 店内照片 5.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("店内照片 5", title());

        pager.beginFakeDrag();
        // Dragging left by 60% of the width settles on the next page, item 5.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idleUntil(() -> true);
        assertEquals(5, pager.getCurrentItem());
        assertEquals("店内照片 6", title());

        // From the sixth photo, next shows 店内照片 1 again, and pre then returns to item 5.
        popup(R.id.image_control_next).performClick();
        assertEquals("店内照片 1", title());
        popup(R.id.image_control_pre).performClick();
        assertEquals(5, pager.getCurrentItem());

        View play = popup(R.id.image_control_play);
        play.performClick();
        // Starting the slideshow hides the play button, so popup finds no shown view with that id.
        assertNull(popup(R.id.image_control_play));
        // Two seconds after play the pager has moved one item; each further 3 s moves it one more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(6, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(7, pager.getCurrentItem());

        // off and on again before the next step: still one step each 3 s
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(8, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(9, pager.getCurrentItem());
    }

    private static long timerThreads() {
        // Counts live threads whose names start with Timer-, the naming java.util.Timer uses for
        // its threads by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void backClosesThePopupsAndTheClosedGalleryLeavesNothingRunning() {
        long timers = timerThreads();
        ImageActivity a = open(0);
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewer);
        // Waits until the Timer thread count is back to what it was before opening.
        idleUntil(() -> timerThreads() <= timers);

        popup(R.id.image_control_play).performClick();
        long t = SystemClock.uptimeMillis();
        // A touch on the current photo while the slideshow plays, shortly before back is pressed.
        page(pager).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        // Back both finishes the screen and takes its title popup off screen.
        assertNull(popup(R.id.image_title));

        gallery.destroy();
        // Nine seconds after destroy, the pager has not moved from item 0, so the slideshow no
        // longer steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void doubleTapOpensThePhotoZoomed() {
        ImageActivity a = open(1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewer);
        PicImageView photo = page(pager);
        idleUntil(() -> photo.getBitmap() != null);

        long t = SystemClock.uptimeMillis();
        // A down, an up and a second down at the same spot and timestamp make a double tap; the
        // second down alone starts the zoom screen.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewTestActivity.class.getName(), zoom.getComponent().getClassName());
        Bitmap bitmap = zoom.getParcelableExtra("bitmap");
        // The zoom intent carries the very Bitmap object the photo view shows.
        assertSame(photo.getBitmap(), bitmap);

        ImageViewTestActivity z = Robolectric.buildActivity(ImageViewTestActivity.class, zoom).setup().get();
        idleUntil(() -> true);
        ImageViewTouch image = (ImageViewTouch) z.findViewById(R.id.image);
        assertSame(bitmap, ((IBitmapDrawable) image.getDrawable()).getBitmap());
        // The zoom screen shows that bitmap fitted to the screen, with zoom allowed up to 5 times.
        assertEquals(DisplayType.FIT_TO_SCREEN, image.getDisplayType());
        assertEquals(5f, image.getMaxScale(), 0f);
    }
}
