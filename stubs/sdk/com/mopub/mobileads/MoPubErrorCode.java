/*
 * Stand-in for MoPub's error codes (com.mopub.mobileads): why an interstitial failed to load.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * MoPub's own enum has many more codes, NO_FILL among them.
     */
    NO_AD_UNIT_ID
}
