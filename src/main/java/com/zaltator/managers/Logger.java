/*
 * Writes log lines to logcat under one shared tag, prefixing each message with the caller-supplied
 * tag. Errors are always written and are also forwarded to MixpanelManager. Info, verbose and
 * warning output is dropped unless setLogEnabled(true) was called, because the flag starts false.
 */
package com.zaltator.managers;

import android.text.TextUtils;
import android.util.Log;

public abstract class Logger {
    private static final String TAG = "ZALTATOR";
    /**
     * Gates i, v and w only; e ignores it.
     */
    private static boolean isLoggingEnabled = false;

    public static void e(String tag, String message) {
        e(tag, message, null, null);
    }

    public static void e(String tag, String message, Throwable ex) {
        e(tag, message, ex, null);
    }

    /**
     * For tag "Net", message "failed" and extra "x" with no exception, this produces "Net: failed.
     * extra: x.".
     */
    public static void e(String tag, String message, Throwable ex, String extraMessage) {
        StringBuilder logSb = new StringBuilder();
        logSb.append(String.format("%s: %s.", tag, message));

        if (!TextUtils.isEmpty(extraMessage)) {
            String extraInfoMessage = String.format(" extra: %s.", extraMessage);
            logSb.append(extraInfoMessage);
        }

        if (ex != null) {
            String exStackTrace = Log.getStackTraceString(ex);
            // Falls back to the exception message when the stack trace string comes back empty.
            String exceptionMessage = String.format(" exception: %s.", TextUtils.isEmpty(exStackTrace) ? ex.getMessage() : exStackTrace);
            logSb.append(exceptionMessage);
        }

        Log.e(TAG, logSb.toString());

        // Any exception raised while reporting to Mixpanel is swallowed, so a failed report does
        // not reach the caller.
        try {
            MixpanelManager mp = MixpanelManager.getInstance(ZaltatorManager.getInstance().getAppContext());
            mp.sendError(tag, message, ex, extraMessage);
        }
        catch (Exception ignored) { }

    }

    public static void i(String tag, String message) {
        if (!isLoggingEnabled)
            return;

        String logMessage = String.format("%s: %s.", tag, message);
        Log.i(TAG, logMessage);
    }

    public static void setLogEnabled(boolean isLoggingEnabled) {
        Logger.isLoggingEnabled = isLoggingEnabled;
    }

    public static void v(String tag, String message) {
        if (!isLoggingEnabled)
            return;

        String logMessage = String.format("%s: %s.", tag, message);
        Log.v(TAG, logMessage);
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable ex) {
        if (!isLoggingEnabled)
            return;

        StringBuilder logSb = new StringBuilder();
        logSb.append(String.format("%s: %s.", tag, message));

        if (ex != null) {
            String exStackTrace = Log.getStackTraceString(ex);
            String exceptionMessage = String.format(" exception: %s.", TextUtils.isEmpty(exStackTrace) ? ex.getMessage() : exStackTrace);
            logSb.append(exceptionMessage);
        }

        Log.w(TAG, logSb.toString());
    }
}
