// Stand-in for Google Maps Android API v2's GoogleMap (not the real library): draws no map; it
// keeps the markers, camera and listeners that the app sets. A marker's
// info window is the view the InfoWindowAdapter gives (getInfoWindow, else getInfoContents in a
// plain frame), put into the map fragment's view; tapping it calls the
// OnInfoWindowClickListener. getMarkers() is the stand-in's own getter.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View infoWindow;
    ViewGroup container;

    public void setMapType(int type) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Marker.InfoWindowHost() {
            @Override
            public void showInfoWindow(Marker marker) {
                show(marker);
            }
        });
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Moves at once. getCameraPosition gives null until the first move, where the library gives a
     * default position.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    private void show(final Marker marker) {
        // Without an adapter nothing is shown, unlike the library's default title-and-snippet
        // window.
        if (container == null || infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            FrameLayout frame = new FrameLayout(container.getContext());
            frame.addView(infoWindowAdapter.getInfoContents(marker));
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (infoWindow != null) {
            container.removeView(infoWindow);
        }
        infoWindow = window;
        container.addView(window);
    }
}
