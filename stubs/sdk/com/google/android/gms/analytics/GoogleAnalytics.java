/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics; served by no registry): makes
 * the trackers, which keep what they are given in standin.SdkRecord.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
