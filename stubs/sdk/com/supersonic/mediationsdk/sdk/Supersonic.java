/*
 * Stand-in for the Supersonic mediation SDK's interface (com.supersonic.mediationsdk.sdk.Supersonic).
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {
    void initOfferwall(Activity activity, String appKey, String userId);

    void initRewardedVideo(Activity activity, String appKey, String userId);

    void setOfferwallListener(OfferwallListener listener);

    void setRewardedVideoListener(RewardedVideoListener listener);

    boolean isRewardedVideoAvailable();

    boolean isOfferwallAvailable();

    void getOfferwallCredits();

    void onPause(Activity activity);

    void onResume(Activity activity);

    void showRewardedVideo(String placementName);

    void showOfferwall();
}
