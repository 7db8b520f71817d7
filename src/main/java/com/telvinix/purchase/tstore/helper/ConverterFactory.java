/*
 * Holds a fixed, unmodifiable registry of two converter instances, built once in the static
 * initializer and keyed "gson" and "json". getConverter() with no argument returns the Gson one,
 * and an unknown key returns null.
 */
package com.telvinix.purchase.tstore.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConverterFactory {
    public static final String GSON = "gson";
    public static final String JSON_SIMPLE = "json";

    private static final Map<String, Converter> converterMap;

    static {
        Map<String, Converter> converter = new HashMap<>();

        converter.put(GSON, new GsonConverter());
        converter.put(JSON_SIMPLE, new JsonConverter());

        converterMap = Collections.unmodifiableMap(converter);
    }

    public static Converter getConverter() {
        return getConverter(GSON);
    }

    public static Converter getConverter(String type) {
        return converterMap.get(type);
    }
}
