// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (not the real library).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0f;

    /**
     * Hue ignored here; the library tints the marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
