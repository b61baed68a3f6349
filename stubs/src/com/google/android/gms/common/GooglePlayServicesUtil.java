// Stand-in for Google Play services' GooglePlayServicesUtil (not the real library): the
// stand-in maps are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    // 0 is ConnectionResult.SUCCESS.
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
