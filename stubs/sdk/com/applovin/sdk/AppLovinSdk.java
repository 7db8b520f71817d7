/*
 * Stand-in for AppLovin's SDK entry (com.applovin.sdk, served by no registry in the API the code
 * calls): its start is kept in standin.SdkRecord.
 */
package com.applovin.sdk;

import android.content.Context;

import standin.SdkRecord;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        SdkRecord.add("AppLovinSdk.initializeSdk", context.getPackageName());
    }
}
