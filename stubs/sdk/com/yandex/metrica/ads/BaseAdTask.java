/*
 * Stand-in for the Yandex ads SDK's BaseAdTask (com.yandex.metrica.ads): an ad request, the HTTP
 * GET of getUrl() with the SDK's user agent. A 200 answer's body (unzipped when gzip) is parsed
 * into the load result; otherwise the result is null and state tells why: 1 cancelled, 2 an
 * unexpected exception, 4 no valid address, 6 no fill (204), 7 a network failure, 8 another
 * status, 9 service unavailable (503).
 */
package com.yandex.metrica.ads;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

abstract class BaseAdTask {
    final WeakReference<AdRequestListener> listenerRef;
    int state;
    private volatile boolean active = true;

    BaseAdTask(AdRequestListener listener) {
        listenerRef = new WeakReference<AdRequestListener>(listener);
    }

    abstract LoadTask parseResponse(AdRequestListener listener, InputStream inputStream) throws IOException;

    protected abstract String getUrl();

    /** Gets the request's result, null when it failed, on the main thread. */
    protected void onLoadComplete(LoadTask task) {
    }

    /** The task has run or been given up; it is no longer active. */
    protected void onFinished() {
        active = false;
    }

    boolean isActive() {
        return active;
    }

    /** Runs the request on the calling thread. */
    LoadTask load() {
        AdRequestListener listener = listenerRef.get();
        if (listener == null || !active) {
            state = 1;
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setRequestProperty("User-Agent", AdHelpers.getUserAgent());
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream body = AdHelpers.openInputStream(connection);
                try {
                    return parseResponse(listener, body);
                } finally {
                    AdHelpers.closeQuietly(body);
                }
            }
            state = status == HttpURLConnection.HTTP_NO_CONTENT ? 6
                    : status == HttpURLConnection.HTTP_UNAVAILABLE ? 9 : 8;
        } catch (MalformedURLException e) {
            state = 4;
        } catch (IOException e) {
            state = 7;
        } catch (RuntimeException e) {
            state = 2;
        } finally {
            AdHelpers.disconnectQuietly(connection);
        }
        return null;
    }
}
