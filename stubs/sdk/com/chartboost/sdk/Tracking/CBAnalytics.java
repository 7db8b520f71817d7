/*
 * Stand-in for Chartboost's purchase tracking (com.chartboost.sdk.Tracking): keeps each Google Play
 * purchase it is given in standin.SdkRecord.
 */
package com.chartboost.sdk.Tracking;

import standin.SdkRecord;

public final class CBAnalytics {
    private CBAnalytics() {
    }

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productId, String purchaseData, String purchaseSignature) {
        SdkRecord.add("CBAnalytics.trackInAppGooglePlayPurchaseEvent", title, description, price, currency,
                productId, purchaseData, purchaseSignature);
    }
}
