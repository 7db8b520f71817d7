/*
 * Stand-in for AppsFlyer's tracking library (com.appsflyer, served by no registry in the API the
 * code calls): keeps the key, each launch tracked and each event with its values in
 * standin.SdkRecord.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import standin.SdkRecord;

public final class AppsFlyerLib {
    private static String sKey;

    private AppsFlyerLib() {
    }

    public static synchronized void setAppsFlyerKey(String key) {
        sKey = key;
        SdkRecord.add("AppsFlyerLib.setAppsFlyerKey", key);
    }

    public static synchronized void sendTracking(Context context) {
        SdkRecord.add("AppsFlyerLib.sendTracking", context.getPackageName(), sKey);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        SdkRecord.add("AppsFlyerLib.trackEvent", eventName, new TreeMap<String, Object>(eventValues));
    }
}
