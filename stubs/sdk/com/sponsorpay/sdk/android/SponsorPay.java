/*
 * Stand-in for the SponsorPay SDK's entry point (com.sponsorpay.sdk.android.SponsorPay): start
 * keeps the app and user that the publisher calls after it work for.
 */
package com.sponsorpay.sdk.android;

import android.content.Context;

public final class SponsorPay {
    private static String sAppId;
    private static String sUserId;

    private SponsorPay() {
    }

    public static synchronized void start(String appId, String userId, String appName, Context context) {
        sAppId = appId;
        sUserId = userId;
    }

    /**
     * The account of the app and user started last, or null before the first start.
     */
    public static synchronized String getAccount() {
        return sAppId == null ? null : sAppId + "/" + sUserId;
    }
}
