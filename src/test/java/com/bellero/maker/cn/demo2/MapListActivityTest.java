/*
 * Tests the places list of module 7, its distance sort driven by a device location given through
 * ArticleActivityTest.giveLocation, and the hand-off to MapViewActivity and MapDetailActivity.
 * open() builds the list with the same extras the home screen sends and waits until the expected
 * number of rows is laid out. map() reaches the GoogleMap inside the map screen's
 * SupportMapFragment so markers and camera can be checked.
 */
package com.bellero.maker.cn.demo2;

import static com.bellero.maker.cn.demo2.ArticleActivityTest.giveLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.maker.AppTestCase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapListActivityTest extends AppTestCase {

    private MapListActivity open() {
        // apid 107 is expected to yield three places.
        return open("107", 3);
    }

    private MapListActivity open(String apid, int places) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapListActivity.class)
                .putExtra("aid", "19").putExtra("moid", "7").putExtra("apid", apid).putExtra("title", "门市据点");
        MapListActivity a = Robolectric.buildActivity(MapListActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.map_list);
        // Waiting on the child count makes row() safe to call, since it reads laid-out children
        // only.
        idleUntil(() -> list.getChildCount() == places);
        return a;
    }

    private static String row(Activity a, int i, int id) {
        View row = ((ListView) a.findViewById(R.id.map_list)).getChildAt(i);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(MapViewActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Before sorting, no distance is shown. After a location arrives and the button (id btn_share)
     * is pressed, rows are ordered by distance and the button label turns to 取消. Pressing it again
     * restores 排序 and hides the distances.
     */
    @Test
    public void sortOrdersByDistanceFromALaterDeviceLocationAndBack() {
        MapListActivity a = open();
        assertEquals("门市据点", ((TextView) a.findViewById(R.id.module_2_title_name)).getText().toString());
        assertEquals("示范小店 总店", row(a, 0, R.id.item_map_name));
        assertEquals("台北市中正区忠孝西路一段1号", row(a, 0, R.id.item_map_address));
        assertEquals(View.GONE, ((ListView) a.findViewById(R.id.map_list)).getChildAt(0)
                .findViewById(R.id.item_map_distance).getVisibility());

        giveLocation(24.1500, 120.6600);
        Button sort = (Button) a.findViewById(R.id.btn_share);
        sort.performClick();
        idleUntil(() -> row(a, 0, R.id.item_map_name).equals("示范小店 台中店"));

        assertEquals("取消", sort.getText().toString());
        assertEquals("0公尺", row(a, 0, R.id.item_map_distance));
        assertEquals("示范小店 总店", row(a, 1, R.id.item_map_name));
        assertEquals("示范小店 信义店", row(a, 2, R.id.item_map_name));
        // The 公里 suffix is stripped to parse kilometre values; both must exceed 100 and rise down
        // the list.
        float near = Float.parseFloat(row(a, 1, R.id.item_map_distance).replace("公里", ""));
        float far = Float.parseFloat(row(a, 2, R.id.item_map_distance).replace("公里", ""));
        assertTrue(near > 100 && near < far);

        sort.performClick();
        idleUntil(() -> true);
        assertEquals("排序", sort.getText().toString());
        assertEquals(View.GONE, ((ListView) a.findViewById(R.id.map_list)).getChildAt(0)
                .findViewById(R.id.item_map_distance).getVisibility());
    }

    /**
     * apid 127 gives four places, one of them without coordinates. The order stays the server's
     * until sorting is on and a location has arrived; that place then moves to the top and keeps
     * showing 處理中….
     */
    @Test
    public void placeWithoutCoordinatesKeepsServerOrderUntilSortIsOnAndADeviceLocationArrives() {
        MapListActivity a = open("127", 4);
        // Advances the looper clock 3 s, after which the server order must still hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("示范小店 总店", row(a, 0, R.id.item_map_name));
        assertEquals("示范小店 筹备处", row(a, 3, R.id.item_map_name));

        a.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("示范小店 总店", row(a, 0, R.id.item_map_name));
        assertEquals("處理中…", row(a, 0, R.id.item_map_distance));

        giveLocation(25.0478, 121.5170);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> row(a, 0, R.id.item_map_name).equals("示范小店 筹备处"));
        assertEquals("處理中…", row(a, 0, R.id.item_map_distance));
        assertEquals("0公尺", row(a, 1, R.id.item_map_distance));
    }

    /**
     * Row 1's map_layout opens MapViewActivity. Built from that intent, the map shows the place's
     * marker at zoom 16 with its info window open, and clicking the info window opens
     * MapDetailActivity with the place's text and picture path.
     */
    @Test
    public void placeOpensOnTheMapWithItsMarkerAndThenItsDetail() {
        MapListActivity list = open();
        ((ListView) list.findViewById(R.id.map_list)).getChildAt(1).findViewById(R.id.map_layout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());

        MapViewActivity a = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        assertEquals("示范小店 信义店", ((TextView) a.findViewById(R.id.module_2_title_name)).getText().toString());
        Marker marker = map(a).getMarkers().get(0);
        assertEquals(25.04, marker.getPosition().latitude, 1e-4);
        assertEquals(121.565, marker.getPosition().longitude, 1e-4);
        assertEquals(16f, map(a).getCameraPosition().zoom, 0f);
        assertTrue(marker.isInfoWindowShown());
        TextView name = (TextView) a.findViewById(R.id.map_name);
        assertEquals("示范小店 信义店", name.getText().toString());

        ((View) name.getParent().getParent()).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
        MapDetailActivity d = Robolectric.buildActivity(MapDetailActivity.class, detail).setup().get();
        assertEquals("示范小店 信义店", ((TextView) d.findViewById(R.id.module_2_title_name)).getText().toString());
        assertEquals("电话 02-23456781，营业 10:00-22:00", ((TextView) d.findViewById(R.id.map_detail)).getText().toString());
        assertTrue(detail.getStringExtra("path").endsWith("/images/store.png"));
    }

    /**
     * Without a location, the route URL has only daddr. The coordinates are the extras read as
     * float and printed as double, so "25.0478" becomes 25.047800064086914. Once a location
     * arrives, a second marker titled Start appears, and the URL also carries saddr.
     */
    @Test
    public void mapRouteStartsFromTheDeviceOnceItsLocationArrives() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
                .putExtra("lat", "25.0478").putExtra("lng", "121.5170").putExtra("title", "示范小店 总店");
        MapViewActivity a = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        View route = a.findViewById(R.id.btn_share);

        route.performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=25.047800064086914%20121.51699829101562&hl=en",
                shadowOf(a).getNextStartedActivity().getDataString());
        giveLocation(25.04, 121.565);
        assertEquals("Start", map(a).getMarkers().get(1).getTitle());
        route.performClick();
        assertEquals("http://maps.google.com/maps?f=d&saddr=25.04%20121.565&daddr=25.047800064086914%20121.51699829101562&hl=en",
                shadowOf(a).getNextStartedActivity().getDataString());
    }
}
