/*
 * Stand-in for the Yandex ads SDK's logger (com.yandex.metrica.ads.utils.logger): the fragment
 * calls it with no arguments at each step; each call writes the step's kind to the log under TAG.
 */
package com.yandex.metrica.ads.utils.logger;

import android.util.Log;

public final class AdLogger {
    public static final String TAG = "YandexAds";

    private AdLogger() {
    }

    public static void error() {
        Log.e(TAG, "error");
    }

    public static void info() {
        Log.i(TAG, "info");
    }

    public static void logHeaders() {
        Log.d(TAG, "response headers read");
    }

    public static void logError() {
        Log.w(TAG, "request error");
    }

    public static void logLoad() {
        Log.d(TAG, "load");
    }

    public static void logDebug() {
        Log.d(TAG, "debug");
    }
}
