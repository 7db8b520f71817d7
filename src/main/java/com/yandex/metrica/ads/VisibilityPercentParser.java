package com.yandex.metrica.ads;

/**
 * Parses a header value as a percent capped at 100: "150" gives 100 and text that does not parse
 * gives 0.
 */
class VisibilityPercentParser implements ResponseHeaders.HeaderParser {

    public Integer parseVisibilityPercent(String rawPercent) {
        int percent = AdHelpers.parseIntOrDefault(rawPercent, 0);
        return Math.min(percent, AdConfig.MAX_PERCENT);
    }

    @Override
    public Object parse(String value) {
        return parseVisibilityPercent(value);
    }
}
