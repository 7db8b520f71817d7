/*
 * Stand-in for AdColony's video ad (com.jirbo.adcolony): a zone's video, shown by AdColony as a
 * plain placeholder screen.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd {
    private final String mZoneId;
    private final boolean mV4VC;

    public AdColonyVideoAd(String zoneId) {
        this(zoneId, false);
    }

    AdColonyVideoAd(String zoneId, boolean v4vc) {
        mZoneId = zoneId;
        mV4VC = v4vc;
    }

    public void show() {
        AdColony.show(mZoneId, mV4VC);
    }
}
