/*
 * Stand-in for the Unity Ads 1.x listener (com.unity3d.ads.android.IUnityAdsListener).
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
