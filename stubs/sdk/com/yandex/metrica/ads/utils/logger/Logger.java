/*
 * Stand-in for the Yandex ads SDK's debug logger (com.yandex.metrica.ads.utils.logger): log()
 * writes a line under AdLogger.TAG.
 */
package com.yandex.metrica.ads.utils.logger;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log() {
        Log.v(AdLogger.TAG, "event");
    }
}
