// Stand-in for Google Maps Android API v2's SupportMapFragment (not the real library): a
// support-v4 Fragment whose view is a plain FrameLayout (no map drawn; info windows are shown
// in it) and whose getMap() is a stand-in GoogleMap that keeps what the app sets.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        map.container = new FrameLayout(inflater.getContext());
        return map.container;
    }

    /**
     * Never null here, unlike the library, which can return null.
     */
    public GoogleMap getMap() {
        return map;
    }
}
