package com.telvinix.purchase.tstore.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the payment request string of the T store plugin: "key=value" pairs joined by "&", in
 * the order they were put. A key with no value is left out.
 */
public class ParamsBuilder {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        // Putting a key again replaces its value but keeps its first position, since LinkedHashMap
        // keeps insertion order.
        mParams.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (param.getValue() == null || param.getValue().length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are joined as given, not URL-encoded. For example, a=1, b="", c=2
            // builds "a=1&c=2".
            builder.append(param.getKey()).append('=').append(param.getValue());
        }
        return builder.toString();
    }
}
