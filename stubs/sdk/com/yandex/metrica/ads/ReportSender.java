/*
 * Stand-in for the Yandex ads SDK's ReportSender (com.yandex.metrica.ads): a report is an HTTP GET
 * of its URL with the SDK's user agent, sent in the background; the answer is not read. An empty
 * URL sends nothing.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public final class ReportSender {
    private ReportSender() {
    }

    public static void send(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskExecutors.EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", AdHelpers.getUserAgent());
                connection.getResponseCode();
            } catch (Exception e) {
                com.yandex.metrica.ads.utils.logger.AdLogger.logError();
            } finally {
                AdHelpers.disconnectQuietly(connection);
            }
        });
    }

    /** A report sent on behalf of the screen the context belongs to. */
    static void send(String url, ReportContext context) {
        send(url);
    }

    static final class ReportContext {
        final Context context;

        ReportContext(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
