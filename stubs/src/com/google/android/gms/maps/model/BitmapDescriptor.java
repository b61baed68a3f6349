// Stand-in for Google Maps Android API v2's BitmapDescriptor (not the real library): a marker
// icon, drawn by nobody.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
