/*
 * Stand-in for Flurry's ad size (com.flurry.android): the size an ad space is fetched in.
 */
package com.flurry.android;

public enum FlurryAdSize {
    /**
     * Only FULLSCREEN here; Flurry also has banner sizes.
     */
    FULLSCREEN
}
