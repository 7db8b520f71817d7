/*
 * Stand-in for the Yandex ads SDK's response headers (com.yandex.metrica.ads): the headers an ad
 * answer carries its settings in, read as a number, a string or a comma-separated list.
 */
package com.yandex.metrica.ads;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

enum ResponseHeaders {
    YMAD_HEADER_WIDTH("YMAd-Width"),
    YMAD_HEADER_HEIGHT("YMAd-Height"),
    YMAD_REFRESH_PERIOD("YMAd-RefreshPeriod"),
    YMAD_RELOAD_TIMEOUT("YMAd-ReloadTimeout"),
    YMAD_SHOW_NOTICE("YMAd-ShowNotice"),
    YMAD_NOTICE_DELAY("YMAd-NoticeDelay"),
    YMAD_VISIBILITY_PERCENT("YMAd-VisibilityPercent"),
    YMAD_CLICK_THROUGH("YMAd-ClickThrough"),
    YMAD_TYPE("YMAd-Type"),
    YMAD_PREFETCH_COUNT("YMAd-PrefetchCount"),
    YMAD_SESSION_DATA("YMAd-SessionData");

    private final String key;

    ResponseHeaders(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    /** 0 when the header is missing or no number. */
    static int getInt(HttpURLConnection connection, ResponseHeaders header) {
        return AdHelpers.parseIntOrDefault(getString(connection, header), 0);
    }

    static String getString(HttpURLConnection connection, ResponseHeaders header) {
        return connection.getHeaderField(header.getKey());
    }

    /** The comma-separated values, null when the header is missing. */
    static List<String> getList(HttpURLConnection connection, ResponseHeaders header) {
        String value = getString(connection, header);
        if (value == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (String item : value.split(",")) {
            values.add(item.trim());
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> getList(HttpURLConnection connection, ResponseHeaders header, HeaderParser parser) {
        List<String> values = getList(connection, header);
        if (values == null) {
            return null;
        }
        List<T> parsed = new ArrayList<T>();
        for (String value : values) {
            parsed.add((T) parser.parse(value));
        }
        return parsed;
    }

    interface HeaderParser {
        Object parse(String value);
    }
}
