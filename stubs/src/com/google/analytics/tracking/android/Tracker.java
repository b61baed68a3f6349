// Stand-in for Google Analytics v2's Tracker (not the real library): records and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

    public void setSampleRate(double sampleRate) {
    }

    public void trackView(String appScreen) {
    }
}
