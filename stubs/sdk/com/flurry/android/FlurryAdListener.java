/*
 * Stand-in for Flurry's ad listener (com.flurry.android): what FlurryAds tells the code about an
 * ad space's fetch, display and close.
 */
package com.flurry.android;

public interface FlurryAdListener {
    void spaceDidReceiveAd(String space);

    void spaceDidFailToReceiveAd(String space);

    boolean shouldDisplayAd(String space, FlurryAdType type);

    void onRendered(String space);

    void onRenderFailed(String space);

    void onAdOpened(String space);

    void onAdClicked(String space);

    void onApplicationExit(String space);

    void onVideoCompleted(String space);

    void onAdClosed(String space);
}
