/*
 * Stand-in for AppLovin's rewarded (incentivized) interstitial (com.applovin.adview). preload
 * loads one ad and, once the call has returned, tells the load listener it was received; show
 * opens a preloaded ad as the placeholder screen of standin.AdScreen and tells the display listener
 * it was displayed, then, when it is closed, tells the reward listener the reward was verified
 * (with an empty response: no reward is set up for the ad) and the display listener it was
 * hidden. A shown ad is used up; show with none preloaded shows nothing.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

import standin.AdScreen;
import standin.SdkRecord;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd mAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = new AppLovinAd("rewarded");
        synchronized (this) {
            mAd = ad;
        }
        SdkRecord.add("AppLovinIncentivizedInterstitial.preload", ad);
        if (listener != null) {
            // Loads always succeed and failedToReceiveAd is never called, unlike AppLovin, which
            // reports failed loads.
            AdScreen.post(new Runnable() {
                @Override
                public void run() {
                    listener.adReceived(ad);
                }
            });
        }
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        final AppLovinAd ad;
        synchronized (this) {
            ad = mAd;
            mAd = null;
        }
        if (ad == null) {
            SdkRecord.add("AppLovinIncentivizedInterstitial.notPreloaded");
            return;
        }
        AdScreen.show(activity, ad.toString(), new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
