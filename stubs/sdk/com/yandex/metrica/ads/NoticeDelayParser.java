/*
 * Stand-in for the Yandex ads SDK's notice delay parser (com.yandex.metrica.ads): one value of
 * the notice delay header as a Long, 0 when it is no number.
 */
package com.yandex.metrica.ads;

class NoticeDelayParser implements ResponseHeaders.HeaderParser {
    @Override
    public Object parse(String value) {
        return AdHelpers.parseLongOrDefault(value, 0L);
    }
}
