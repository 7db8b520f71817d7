/*
 * Stand-in for AppLovin's load listener (com.applovin.sdk): hears an ad received or its failure.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
