/*
 * Stand-in for the Fyber (SponsorPay) SDK's entry point (com.sponsorpay.SponsorPay): start keeps
 * the app that the publisher calls after it work for.
 */
package com.sponsorpay;

import android.app.Activity;

public final class SponsorPay {
    private static String sAppId;

    private SponsorPay() {
    }

    public static synchronized void start(String appId, String userId, String securityToken, Activity activity) {
        sAppId = appId;
    }

    public static synchronized boolean isStarted() {
        return sAppId != null;
    }
}
