/*
 * Stand-in for the Unity Ads 1.x SDK (com.unity3d.ads.android.UnityAds). init fetches at once
 * and tells the listener; show opens the video of the zone set last as the plain placeholder of
 * standin.AdScreen over the current activity. When it is closed the listener hears the video
 * completed (with the zone as item key) and then the hide.
 */
package com.unity3d.ads.android;

import android.app.Activity;

import standin.AdScreen;

public final class UnityAds {
    private static Activity sActivity;
    private static String sGameId;
    private static IUnityAdsListener sListener;
    private static boolean sTestMode;
    private static boolean sFetched;
    private static boolean sShowing;
    private static String sZone;

    private UnityAds() {
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sActivity = activity;
        sGameId = gameId;
        sListener = listener;
        sFetched = true;
        // This stub reports the fetch done inside init; Unity Ads reports it later, after a
        // network fetch.
        listener.onFetchCompleted();
    }

    public static void setZone(String zone) {
        sZone = zone;
    }

    public static boolean canShow() {
        return sFetched && !sShowing;
    }

    public static boolean canShowAds() {
        return sFetched && sZone != null;
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
    }

    public static boolean show() {
        if (!canShow() || !canShowAds()) {
            return false;
        }
        sShowing = true;
        final String zone = sZone;
        AdScreen.show(sActivity, "Unity Ads video, game " + sGameId + ", zone " + zone + (sTestMode ? " (test)" : ""),
                new Runnable() {
                    @Override
                    public void run() {
                        sListener.onShow();
                        sListener.onVideoStarted();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sShowing = false;
                        // Skipped is always false here; Unity Ads reports true for a skipped
                        // video.
                        sListener.onVideoCompleted(zone, false);
                        sListener.onHide();
                    }
                });
        return true;
    }
}
