/*
 * Stand-in for the Yandex ads SDK's link opener (com.yandex.metrica.ads.utils): hands a link to
 * the app that views it (an "intent:" link as the intent it spells), and tells whether one took it.
 */
package com.yandex.metrica.ads.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** Views url in another app, in a new task when asked or when context is no activity. */
    public static boolean openUrl(Context context, String url, boolean newTask) {
        if (url == null) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), newTask);
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Like openUrl, and an "intent:" link starts the intent it spells. */
    public static boolean handleUrl(Context context, String url, boolean newTask) {
        if (!isIntentUrl(url)) {
            return openUrl(context, url, newTask);
        }
        try {
            return start(context, Intent.parseUri(url, Intent.URI_INTENT_SCHEME), newTask);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** The link without surrounding blanks, "http://" put before one that names no scheme. */
    public static String normalizeUrl(String url) {
        url = UrlUtils.prepareUrl(url);
        return url == null || url.contains(":") ? url : "http://" + url;
    }

    private static boolean start(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
