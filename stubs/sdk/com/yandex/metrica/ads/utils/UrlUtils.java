/*
 * Stand-in for the Yandex ads SDK's URL helpers (com.yandex.metrica.ads.utils): which action
 * links open a web page or an app download, and report links made ready to send.
 */
package com.yandex.metrica.ads.utils;

import java.util.Locale;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static boolean isWebUrl(String url) {
        return IntentUtils.isHttpUrl(url);
    }

    /** A store link or a link to an .apk file. */
    public static boolean isDownloadUrl(String url) {
        return url != null && (url.startsWith("market:") || url.toLowerCase(Locale.US).endsWith(".apk"));
    }

    /** The link without surrounding blanks; null for an empty one. */
    public static String prepareUrl(String url) {
        return url == null || url.trim().isEmpty() ? null : url.trim();
    }
}
