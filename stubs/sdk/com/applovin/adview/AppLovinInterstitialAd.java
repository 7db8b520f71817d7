/*
 * Stand-in for AppLovin's interstitial (com.applovin.adview): show loads an interstitial and opens
 * it as the placeholder screen of standin.AdScreen.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;

import standin.AdScreen;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static void show(Activity activity) {
        AdScreen.show(activity, new AppLovinAd("interstitial").toString(), null, null);
    }
}
