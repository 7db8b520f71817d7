/*
 * Creates one Google Analytics tracker on the first getInstance call, with advertising id
 * collection and automatic activity tracking turned on. The class exposes nothing else, so its
 * whole effect is that construction. Later calls return the same instance and ignore their
 * context.
 */
package com.zaltator.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager {

    private static GoogleAnalyticsManager sInstance;
    private Tracker mTracker;

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static synchronized GoogleAnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsManager(context);
        }
        return sInstance;
    }

    private GoogleAnalyticsManager(Context context) {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        mTracker = analytics.newTracker(PROPERTY_ID);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
        Logger.v("GoogleAnalyticsManager", "Initialized");
    }
}
