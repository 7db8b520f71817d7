/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads): what an AdView or an
 * InterstitialAd tells the code. Each event does nothing unless the code's subclass overrides it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
