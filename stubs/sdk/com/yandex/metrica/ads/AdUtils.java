/*
 * Stand-in for the parts of the Yandex ads SDK's AdUtils (com.yandex.metrica.ads) that AdHelpers
 * does not hold: an action's icon fetched by HTTP GET, and a load result that no listener takes
 * released.
 */
package com.yandex.metrica.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

final class AdUtils {
    private AdUtils() {
    }

    /** The image at url; null without one or when it cannot be had. */
    static Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    static void notifyListener(AdLoadResult result) {
        AdHelpers.destroyIfNeeded(result);
    }
}
