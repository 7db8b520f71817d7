/*
 * Static helpers that turn strings into numbers or durations, logging and returning null on bad
 * input, and that check arguments by throwing IllegalArgumentException.
 */
package com.yandex.metrica.ads.video.core;

import android.text.TextUtils;

import com.yandex.metrica.ads.utils.logger.AdLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * various utils
 */
public class CoreUtils {

    /**
     * Both strings are parsed with the same pattern and default time zone, so subtracting the zero
     * time leaves only the parsed span in milliseconds, e.g. "00:01:30" gives 90000; unparseable
     * text logs and returns null.
     */
    public static Long parseDuration(String duration) {
        Long durationSec = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
            Date durationDate = simpleDateFormat.parse(duration);
            Date zeroDate = simpleDateFormat.parse("00:00:00");
            durationSec = durationDate.getTime() - zeroDate.getTime();
        } catch (ParseException e) {
            AdLogger.logError();
        }
        return durationSec;
    }

    public static void requireNotNull(Object object, String failureMsg) {
        if (object == null) {
            throwNotSet(failureMsg);
        }
    }


    public static void requireNotEmpty(String string, String failureMsg) {
        if (TextUtils.isEmpty(string)) {
            throwNotSet(failureMsg);
        }
    }

    /**
     * Null and non-numeric input both raise NumberFormatException, so both return null.
     */
    public static Integer parseInteger(String value) {
        Integer result = null;
        try {
            result = Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
            AdLogger.logError();
        }
        return result;
    }


    private static void throwNotSet(String failureMsg) {
        throw new IllegalArgumentException(failureMsg + " not set!");
    }
}
