/*
 * Stand-in for Chartboost's SDK (com.chartboost.sdk, served by no registry in the API the code
 * calls). Once started with an app id and signature it follows the activity it is handed through
 * the lifecycle calls, and shows an interstitial or the more-apps page for a location as the
 * placeholder screen of standin.AdScreen on that activity; Back closes a Chartboost screen that is
 * open and says so. Before the start, or with no activity, nothing is shown.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdScreen;
import standin.SdkRecord;

public final class Chartboost {
    private static Activity sActivity;
    private static boolean sStarted;
    private static boolean sOpen;

    private Chartboost() {
    }

    public static synchronized void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sStarted = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
        SdkRecord.add("Chartboost.startWithAppId", appId, appSignature);
    }

    public static void onCreate(Activity activity) {
        follow("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        follow("onStart", activity);
    }

    public static void onResume(Activity activity) {
        follow("onResume", activity);
    }

    public static void onPause(Activity activity) {
        SdkRecord.add("Chartboost.onPause");
    }

    public static void onStop(Activity activity) {
        SdkRecord.add("Chartboost.onStop");
    }

    public static synchronized void onDestroy(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
        SdkRecord.add("Chartboost.onDestroy");
    }

    public static boolean onBackPressed() {
        synchronized (Chartboost.class) {
            if (!sOpen) {
                return false;
            }
            sOpen = false;
        }
        return AdScreen.close();
    }

    public static void showInterstitial(String location) {
        show("Chartboost interstitial " + location);
    }

    public static void showMoreApps(String location) {
        show("Chartboost more apps " + location);
    }

    private static synchronized void follow(String event, Activity activity) {
        sActivity = activity;
        SdkRecord.add("Chartboost." + event);
    }

    private static void show(String name) {
        Activity activity;
        synchronized (Chartboost.class) {
            activity = sStarted ? sActivity : null;
        }
        if (activity == null) {
            SdkRecord.add("Chartboost.notStarted", name);
            return;
        }
        AdScreen.show(activity, name, new Runnable() {
            @Override
            public void run() {
                setOpen(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                setOpen(false);
            }
        });
    }

    private static synchronized void setOpen(boolean open) {
        sOpen = open;
    }
}
