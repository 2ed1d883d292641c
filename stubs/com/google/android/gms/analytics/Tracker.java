/* Stand-in for Google Analytics' Tracker (not served): hits are only logged locally, nothing is sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, trackingId + " screen=" + screenName + " " + params);
    }
}
