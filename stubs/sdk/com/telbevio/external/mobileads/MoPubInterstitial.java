/*
 * Stand-in for the MoPub interstitial that the TelbeVio SDK bundles
 * (com.telbevio.external.mobileads.MoPubInterstitial): so far only its listener type, which the
 * top menu names.
 */
package com.telbevio.external.mobileads;

public class MoPubInterstitial {

    /** Hears the interstitial. */
    public interface c {
    }
}
