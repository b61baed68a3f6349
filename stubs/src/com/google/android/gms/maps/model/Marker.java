// Stand-in for Google Maps Android API v2's Marker (not the real library): a marker on the
// stand-in GoogleMap; showInfoWindow has the map show its info window.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final InfoWindowHost host;
    private boolean infoWindowShown;

    // The stand-in map that shows this marker's info window.
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }

    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.options = options;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        host.showInfoWindow(this);
    }

    /**
     * Never cleared here; the library shows one info window at a time.
     */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
