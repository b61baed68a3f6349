/*
 * Drives MainActivity through home layouts 2 to 6 and checks that each one lays out all 19 modules
 * of MODULES. It also checks that each layout loads its theme background or banners and hands
 * every tap to the expected screen or intent. home() sets laid in the get_account answer and
 * builds the activity. Each test then idles the main looper until its views exist, brings each
 * module cell into view with a layout-specific scroll, clicks it, and passes the resulting intent
 * to assertOpens. Tests that change the backend with backend.set do so before calling home(), so
 * the activity built next requests the changed data. tap and swipe feed raw MotionEvents through
 * the activity, so scrolling and page changes run through the real view code.
 */
package com.bellero.maker.cn.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.view.HorizontalListView;

import java.time.Duration;
import java.util.Map;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Home screen layouts 2 to 6 (layout 1: MainActivityTest): modules, background or banners, and every hand-off;
 * an app without theme pictures or with empty link, phone, share and map settings, in all six.
 */
public class MainActivityLayoutsTest extends AppTestCase {

    /** The modules of stubs/data/start.xml in their order: moid, apid, title. */
    private static final String[][] MODULES = {
        {"1", "101", "关于我们"}, {"2", "102", "最新消息"}, {"4", "104", "相册"}, {"5", "105", "官方网站"},
        {"7", "107", "门市据点"}, {"8", "108", "留言板"}, {"9", "109", "粉丝专页"}, {"10", "110", "影片"},
        {"11", "111", "推荐链接"}, {"12", "112", "问卷调查"}, {"13", "113", "联络我们"}, {"14", "114", "线上商城"},
        {"17", "117", "店铺地图"}, {"15", "115", "讨论区"}, {"18", "118", "分享"}, {"16", "116", "线上订位"},
        {"19", "119", "门诊挂号"}, {"1", "121", "营业时间"}, {"2", "122", "活动公告"},
    };

    /** The screens that modules open with aid, moid, apid and title. */
    private static final Map<String, Class<?>> SCREENS = Map.ofEntries(Map.entry("1", ArticleActivity.class),
            Map.entry("2", ArticleListActivity.class), Map.entry("4", AlbumActivity.class), Map.entry("7", MapListActivity.class),
            Map.entry("8", MessageListActivity.class), Map.entry("11", RecoLinkActivity.class), Map.entry("12", FormActivity.class),
            Map.entry("14", ShoppingCartActivity.class), Map.entry("15", Article3TypeListActivity.class),
            Map.entry("16", BookingMainActivity.class), Map.entry("19", HospitalActivity.class));

    /**
     * Waiting for 19 children means the strip has created a view for every module, not only the
     * visible ones, so getChildAt(i) works for every i in the loop below.
     */
    @Test
    public void layout2ShowsBannersAndModuleStripAndOpensEveryModule() {
        MainActivity home = home("2");
        // find returns the first HorizontalListView met in a depth-first walk of the decor view.
        HorizontalListView strip = find(home.getWindow().getDecorView(), HorizontalListView.class);
        idleUntil(() -> strip.getChildCount() == MODULES.length);

        // a real tap on the strip, which starts scrolled to its third module
        tap(home, 10, strip.getTop() + strip.getHeight() / 2);
        // assertOpens pops the started intent, so the loop starts with no pending intent left over
        // from this tap.
        assertOpens(home, MODULES[2]);
        for (int i = 0; i < MODULES.length; i++) {
            View item = strip.getChildAt(i);
            assertShows(item, MODULES[i][2]);
            // performItemClick with position i and id 0 calls the strip's item listener directly,
            // skipping touch handling.
            strip.performItemClick(item, i, 0);
            assertOpens(home, MODULES[i]);
        }
    }

    /**
     * Layout 3's background is a BitmapDrawable set on the root view once get_theme is answered,
     * so the test waits for the list count and the background together.
     */
    @Test
    public void layout3ListsModulesOnThemeBackgroundAndOpensEveryModule() {
        MainActivity home = home("3");
        ListView list = (ListView) home.findViewById(R.id.module_list);
        idleUntil(() -> list.getCount() == MODULES.length && content(home).getBackground() instanceof BitmapDrawable);
        // get_theme is requested with pid equal to the layout number, here 3.
        assertEquals("3", backend.lastRequest("get_theme").get("pid"));

        // One module per row, so row i holds module i.
        opensEveryModule(home, i -> list.setSelection(i));
    }

    @Test
    public void layout4ListsModulesInTwoColumnsAndOpensEveryModule() {
        MainActivity home = home("4");
        ListView list = (ListView) home.findViewById(R.id.module_list);
        // Two modules per row: 19 modules give (19 + 1) / 2 = 10 rows, and the last row holds only
        // module 19.
        idleUntil(() -> list.getCount() == (MODULES.length + 1) / 2 && content(home).getBackground() instanceof BitmapDrawable);
        // Scrolling to the last row and idling makes it a laid-out child, so getChildAt can reach
        // it.
        list.setSelection(list.getCount() - 1);
        idle();
        // an odd count leaves the last row's right-hand cell empty
        assertEquals(View.INVISIBLE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_module2).getVisibility());

        // Module i sits in row i / 2; for example, module 5 (index 4) is in row 2.
        opensEveryModule(home, i -> list.setSelection(i / 2));
    }

    /**
     * After backend.set of moid and apid, the right-hand cell of row 0, which otherwise holds
     * module 2, is expected to carry that moid and apid while keeping module 2's title,
     * MODULES[1][2].
     */
    @Test
    public void layout4RightColumnOpensMapShareAndClinic() {
        for (String[] m : new String[][] {{"17", "117"}, {"18", "118"}, {"19", "119"}}) {
            backend.set("module", "moid", m[0]);
            backend.set("module", "apid", m[1]);
            MainActivity home = home("4");
            ListView list = (ListView) home.findViewById(R.id.module_list);
            idleUntil(() -> list.getChildCount() > 0);
            list.getChildAt(0).findViewById(R.id.item_module2).performClick();
            // moid 17 and 18 are checked through get_module_content in assertOpens, and 19 through
            // SCREENS.
            assertOpens(home, new String[] {m[0], m[1], MODULES[1][2]});
        }
    }

    /**
     * Modules are split into pages of nine GridView cells: 19 = 9 + 9 + 1, so there are three
     * pages and three dots.
     */
    @Test
    public void layout5ShowsPagesOfNineWithDotsAndOpensEveryModule() {
        MainActivity home = home("5");
        ViewPager pager = (ViewPager) home.findViewById(R.id.module_list);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
        idleUntil(() -> pager.getAdapter() != null && content(home).getBackground() instanceof BitmapDrawable);
        View decor = home.getWindow().getDecorView();
        // once the opening settles, the page at the pager's scroll position holds modules 1-9
        frames(pager);
        // Pages sit side by side at left = position × width, so the scroll offset divided by the
        // width gives the index that page() looks up; an offset of 0 gives page 0.
        View shown = page(pager, pager.getScrollX() / pager.getWidth());
        for (int i = 0; i < 9; i++) {
            assertNotNull(MODULES[i][2], cell(shown, MODULES[i][2]));
        }
        // The first module's grid holds 9 cells and the 19th module's grid holds 1, which confirms
        // the 9/9/1 split.
        assertEquals(9, ((GridView) cell(decor, MODULES[0][2]).getParent()).getCount());
        assertEquals(1, ((GridView) cell(decor, MODULES[18][2]).getParent()).getCount());
        assertEquals(3, dots.getChildCount());
        assertDot(dots, 0);
        // A leftward drag of half the pager's width, which the test expects to land on page 1.
        swipe(home, pager.getWidth() * 3 / 4, pager.getWidth() / 4, pager.getHeight() / 2);
        assertDot(dots, 1);

        // the pages next to the current one are laid out as well: 19 modules fill all three
        opensEveryModule(home, i -> { });
    }

    /**
     * The banner header is item 0 of the list, so the count is 20 and module i sits at position i
     * + 1.
     */
    @Test
    public void layout6ShowsBannerHeaderOverModuleListAndOpensEveryModule() {
        MainActivity home = home("6");
        ListView list = (ListView) home.findViewById(R.id.module_list);
        idleUntil(() -> list.getCount() == MODULES.length + 1);

        opensEveryModule(home, i -> list.setSelection(i + 1));
    }

    /**
     * Row 0 of a first layout-4 home is loaded with an icon. That same row view is then passed as
     * convertView to the adapter of a second home whose modules have an empty icon, so the old
     * bitmap must be cleared.
     */
    @Test
    public void layout4RecycledRowDropsThePreviousIcon() {
        ListView list = (ListView) home("4").findViewById(R.id.module_list);
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        PicImageView icon = (PicImageView) row.findViewById(R.id.item_module_icon1);
        idleUntil(() -> icon.getBitmap() != null);
        // the same row bound to a module that has no icon
        backend.set("module", "icon", "");
        ListView none = (ListView) home("4").findViewById(R.id.module_list);
        idleUntil(() -> none.getCount() > 0);
        // Passing row as convertView binds the existing view instead of inflating a new one.
        none.getAdapter().getView(0, row, none);
        // Lets any pending image work finish before the drawable is checked.
        idleEvents();
        assertNull(((ImageView) icon.findViewById(R.id.pic_imageView)).getDrawable());
    }

    /**
     * Every layout must still show module 1 when get_theme gives no pictures. With aid 0 the
     * module list is empty, so the layout-5 pager creates no pages.
     */
    @Test
    public void everyLayoutWithoutThemePicturesStillListsItsModules() {
        // get_theme answers no file: no background and no banners
        backend.set("theme", "pid", "0");
        for (String laid : new String[] {"1", "2", "3", "4", "5", "6"}) {
            MainActivity home = home(laid);
            idleEvents();
            // laid is the assertion message, so a failure names its layout.
            assertNotNull(laid, cell(home.getWindow().getDecorView(), MODULES[0][2]));
        }
        // layout 5 with no modules has no pages
        backend.set("module", "aid", "0");
        ViewPager pager = (ViewPager) home("5").findViewById(R.id.module_list);
        idleEvents();
        assertEquals(0, pager.getChildCount());
    }

    /**
     * Indices 3, 6, 7, 10, 12 and 14 are moid 5, 9, 10, 13, 17 and 18, the modules that
     * assertOpens resolves through get_module_content. With their settings empty and apid 0 on the
     * place, none of them may start anything.
     */
    @Test
    public void everyLayoutOpensNothingForEmptyLinksPhoneShareOrMap() {
        // web, fan page, video, phone and share modules left empty; the map module has no place
        for (String field : new String[] {"link", "fb_link", "youtube_link", "tel", "share"}) {
            backend.set("setting", field, "");
        }
        backend.set("place", "apid", "0");
        for (String laid : new String[] {"1", "2", "3", "4", "5", "6"}) {
            MainActivity home = home(laid);
            idleEvents();
            for (int i : new int[] {3, 6, 7, 10, 12, 14}) {
                tapModule(home, laid, i);
                String moid = MODULES[i][0];
                // Waits until this tap's get_module_content request has gone out for the tapped
                // moid, so the check below runs after the answer is handled and not before the
                // request.
                idleUntil(() -> backend.lastRequest("get_module_content") != null
                        && moid.equals(backend.lastRequest("get_module_content").get("moid")));
                idleEvents();
                // A null next-started activity means the tap opened nothing.
                assertNull(laid + " " + MODULES[i][2], shadowOf(home).getNextStartedActivity());
            }
        }
    }

    @Test
    public void layout2BannersSwipeAndOpenTheirLink() {
        MainActivity home = home("2");
        ViewPager banners = find(home.getWindow().getDecorView(), ViewPager.class);
        idleUntil(() -> banners.getAdapter() != null);
        // The dots are the LinearLayout sibling of the banner pager.
        swipesAndOpensLink(home, banners, dots(banners.getParent(), banners));
    }

    @Test
    public void layout6BannersSwipeAndOpenTheirLink() {
        MainActivity home = home("6");
        ViewPager banners = (ViewPager) home.findViewById(R.id.list_header);
        idleUntil(() -> banners.getAdapter() != null);
        swipesAndOpensLink(home, banners, dots(banners.getParent(), banners));
    }

    /** Two banners from get_theme with a dot each; the first has a link. */
    private void swipesAndOpensLink(MainActivity home, ViewPager banners, ViewGroup dots) {
        // Waits for the first banner's bitmap, which also means get_theme has been answered before
        // dots and clicks are checked.
        idleUntil(() -> ((PicImageView) page(banners, 0)).getBitmap() != null);
        assertEquals(2, dots.getChildCount());
        assertDot(dots, 0);
        page(banners, 0).performClick();
        // The linked banner opens its URL as an ACTION_VIEW intent.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/promo", link.getDataString());

        int y = banners.getHeight() / 2;
        // Dragging from 3/4 to 1/4 of the width is expected to move to banner 1; the drag at 229
        // goes the other way and back to banner 0.
        swipe(home, banners.getWidth() * 3 / 4, banners.getWidth() / 4, y);
        assertEquals(1, banners.getCurrentItem());
        assertDot(dots, 1);
        // the second banner has no link
        page(banners, 1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        swipe(home, banners.getWidth() / 4, banners.getWidth() * 3 / 4, y);
        assertEquals(0, banners.getCurrentItem());
        assertDot(dots, 0);
    }

    // ---- helpers ----

    private MainActivity home(String laid) {
        // The layout is expected to follow the laid in the get_account answer, so it must be set
        // before setup() builds the activity.
        backend.set("get_account", "laid", laid);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // content(home) stays null until the chosen layout's root view is added under
        // android.R.id.content.
        idleUntil(() -> content(home) != null);
        return home;
    }

    /** Brings module i into view, checks its name and icon, taps it and checks what it opens. */
    private void opensEveryModule(MainActivity home, IntConsumer show) {
        // For each module, show scrolls it into view in a layout-specific way, and idle lets the
        // list lay out new rows before cell() searches the decor view.
        for (int i = 0; i < MODULES.length; i++) {
            show.accept(i);
            idle();
            View cell = cell(home.getWindow().getDecorView(), MODULES[i][2]);
            assertNotNull(MODULES[i][2], cell);
            assertShows(cell, MODULES[i][2]);
            // Clicks the clickable ancestor that cell() found, not the TextView itself.
            cell.performClick();
            assertOpens(home, MODULES[i]);
        }
    }

    /** Brings module i into view and taps it as the layout lets a user. */
    private static void tapModule(MainActivity home, String laid, int i) {
        // Layout 2 clicks strip items directly. Layout 5 needs no scroll because the pages beside
        // the current one are laid out. Lists map module i to row i / 2 in layout 4, i + 1 in
        // layout 6 and i otherwise; for example, i = 14 is row 7 in layout 4.
        View decor = home.getWindow().getDecorView();
        if (laid.equals("2")) {
            HorizontalListView strip = find(decor, HorizontalListView.class);
            idleUntil(() -> strip.getChildCount() == MODULES.length);
            strip.performItemClick(strip.getChildAt(i), i, 0);
            return;
        }
        if (!laid.equals("5")) {
            ((ListView) home.findViewById(R.id.module_list)).setSelection(laid.equals("4") ? i / 2 : laid.equals("6") ? i + 1 : i);
            idle();
        }
        cell(decor, MODULES[i][2]).performClick();
    }

    /** The cell shows the module's name and, once loaded, its icon (layout 3 has no icons). */
    private static void assertShows(View cell, String title) {
        // The first TextView in the cell is taken as its name.
        TextView name = find(cell, TextView.class);
        assertEquals(title, name.getText().toString());
        PicImageView icon = find(cell, PicImageView.class);
        // Cells without a PicImageView, as in layout 3, skip the icon wait.
        if (icon != null) {
            idleUntil(() -> icon.getBitmap() != null);
        }
    }

    /**
     * Modules in SCREENS must open their screen with aid 19 and the module's moid, apid and title.
     * Any other module must first fetch get_module_content with its moid and apid and then hand
     * off to the web view, a view intent, a call, the map or a share chooser.
     */
    private void assertOpens(MainActivity home, String[] module) {
        String moid = module[0];
        // peek waits without consuming, and getNextStartedActivity then pops the intent so the
        // next check sees only later ones.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent it = shadowOf(home).getNextStartedActivity();
        if (SCREENS.containsKey(moid)) {
            assertEquals(SCREENS.get(moid).getName(), it.getComponent().getClassName());
            assertEquals("19", it.getStringExtra("aid"));
            assertEquals(moid, it.getStringExtra("moid"));
            assertEquals(module[1], it.getStringExtra("apid"));
            assertEquals(module[2], it.getStringExtra("title"));
            return;
        }
        Map<String, String> asked = backend.lastRequest("get_module_content");
        assertEquals(moid, asked.get("moid"));
        assertEquals(module[1], asked.get("apid"));
        // The expected values come from the backend's get_module_content answer for each moid.
        switch (moid) {
        case "5":
        case "9":
            assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
            assertEquals(moid.equals("5") ? "http://www.example.com/" : "https://www.facebook.com/example", it.getStringExtra("url"));
            assertEquals(module[2], it.getStringExtra("title"));
            break;
        case "10":
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaaa", it.getDataString());
            break;
        case "13":
            assertEquals(Intent.ACTION_CALL, it.getAction());
            assertEquals("tel:0223456789", it.getDataString());
            break;
        case "17":
            assertEquals(MapViewActivity.class.getName(), it.getComponent().getClassName());
            assertEquals("25.0478", it.getStringExtra("lat"));
            assertEquals("121.5170", it.getStringExtra("lng"));
            assertEquals("示范小店 总店", it.getStringExtra("title"));
            assertTrue(it.getStringExtra("img").endsWith("/images/store.png"));
            assertEquals("营业时间 10:00-22:00，全年无休。", it.getStringExtra("content"));
            break;
        case "18":
            assertEquals(Intent.ACTION_CHOOSER, it.getAction());
            // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
            Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("快来下载示范小店的应用：http://www.example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
            break;
        default:
            // Any moid without an expected hand-off fails the test instead of passing silently.
            throw new AssertionError("no hand-off expected for moid " + moid);
        }
    }

    /** One dot per page or banner; only the current one is lit. */
    private static void assertDot(ViewGroup dots, int current) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Compares the resource each dot's background was created from: type5_dot_now for the
            // current dot, type5_dot for the others.
            int dot = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals("dot " + i, i == current ? R.drawable.type5_dot_now : R.drawable.type5_dot, dot);
        }
    }

    private static View content(MainActivity home) {
        // The first child of the content frame is the layout's root view, whose background holds
        // the theme picture.
        return ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The pager's view at this position. */
    private static View page(ViewPager pager, int position) {
        // A ViewPager's child order need not follow page order, so pages are matched by left edge;
        // with width 480, position 1 is the child at left 480.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    /** The row of dots that sits next to the banners. */
    private static ViewGroup dots(Object parent, View banners) {
        ViewGroup p = (ViewGroup) parent;
        for (int i = 0; i < p.getChildCount(); i++) {
            View v = p.getChildAt(i);
            // The class must be exactly LinearLayout, so subclasses and the banners themselves are
            // skipped.
            if (v != banners && v.getClass() == android.widget.LinearLayout.class) {
                return (ViewGroup) v;
            }
        }
        throw new AssertionError("no dots");
    }

    /** The clickable cell that shows this module name. */
    private static View cell(View root, String title) {
        // A depth-first search for a TextView with this exact title. From the match it climbs
        // parents to the nearest view with a click listener; no match anywhere returns null.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View c = cell(((ViewGroup) root).getChildAt(i), title);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Checks the root itself first, then its children depth-first, and returns null when
        // nothing matches.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T c = find(((ViewGroup) root).getChildAt(i), cls);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static void tap(MainActivity home, int x, int y) {
        // A down and an up at the same point 50 ms apart make a click, and idle runs what the
        // click posts.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void swipe(MainActivity home, int fromX, int toX, int y) {
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Five moves cover a fifth of the distance each, 10 ms apart; from 360 to 120 they pass
        // 312, 264, 216, 168 and 120, and the up follows at 60 ms.
        for (int s = 1; s <= 5; s++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * s / 5, y, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Robolectric draws nothing: 16 ms frames, each calling computeScroll as a draw pass does. */
    private static void frames(ViewPager pager) {
        // 120 frames of 16 ms advance the looper clock by 1920 ms.
        for (int f = 0; f < 120; f++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
