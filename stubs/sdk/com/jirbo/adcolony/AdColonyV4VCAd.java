/*
 * Stand-in for AdColony's V4VC (video for virtual currency) ad (com.jirbo.adcolony): a zone's
 * video whose close reports the zone's reward to the V4VC listeners.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyVideoAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId, true);
    }
}
