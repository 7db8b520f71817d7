/*
 * Stand-in for the Yandex Metrica analytics helper (com.yandex.metrica): no Metrica SDK is set up
 * in this build, so no SDK has registered a value under any key; the asked key is kept in
 * standin.SdkRecord.
 */
package com.yandex.metrica;

import standin.SdkRecord;

public final class MetricaHelper {
    private MetricaHelper() {
    }

    public static String getSdkValue(String key) {
        SdkRecord.add("MetricaHelper.getSdkValue", key);
        return null;
    }
}
