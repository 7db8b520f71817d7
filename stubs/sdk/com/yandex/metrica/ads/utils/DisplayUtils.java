/*
 * Stand-in for the Yandex ads SDK's display helper (com.yandex.metrica.ads.utils): dp to pixels.
 */
package com.yandex.metrica.ads.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
