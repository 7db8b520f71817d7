/*
 * Stand-in for a Google Analytics tracker (com.google.android.gms.analytics; served by no
 * registry): keeps its property and settings in standin.SdkRecord.
 */
package com.google.android.gms.analytics;

import standin.SdkRecord;

public class Tracker {
    private final String mPropertyId;

    Tracker(String propertyId) {
        mPropertyId = propertyId;
        SdkRecord.add("Tracker", propertyId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        SdkRecord.add("Tracker.enableAdvertisingIdCollection", mPropertyId, enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        SdkRecord.add("Tracker.enableAutoActivityTracking", mPropertyId, enabled);
    }
}
