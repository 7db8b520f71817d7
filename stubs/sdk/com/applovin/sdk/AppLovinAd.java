/*
 * Stand-in for AppLovin's ad (com.applovin.sdk): one loaded ad, named by its kind and number.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private static int sCount;

    private final String mName;

    public AppLovinAd(String kind) {
        synchronized (AppLovinAd.class) {
            mName = kind + " " + (++sCount);
        }
    }

    @Override
    public String toString() {
        return "AppLovin " + mName;
    }
}
