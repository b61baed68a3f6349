package com.bellero.maker.tool;

import android.util.Log;

/**
 * App log: every message goes to android.util.Log under one tag.
 */
public class BelleRoLog {

    private static final String TAG = "bellero";

    public static void e(String msg) {
        // String.valueOf turns a null message into "null" before logging.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
