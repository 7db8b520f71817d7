/*
 * Stand-in for Flurry's AdMob mediation extras (com.google.ads.mediation.flurry): the settings an
 * AdMob request carries for Flurry, here whether Flurry logs.
 */
package com.google.ads.mediation.flurry;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class FlurryAdapterExtras implements NetworkExtras {
    private boolean mLogEnabled;

    public void setLogEnabled(boolean logEnabled) {
        mLogEnabled = logEnabled;
    }

    @Override
    public String toString() {
        return "FlurryAdapterExtras{log=" + mLogEnabled + "}";
    }
}
