/*
 * Stand-in for the Yandex ads SDK's string helper (com.yandex.metrica.ads.utils): normalize
 * capitalises a device name, e.g. "samsung" to "Samsung".
 */
package com.yandex.metrica.ads.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static String normalize(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }
}
