/*
 * Stand-in for AppLovin's display listener (com.applovin.sdk): hears an ad displayed and hidden.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
