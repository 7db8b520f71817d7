/*
 * Pairs a string key with a named-parameter map, built only through the static create factory and
 * read through Lombok-generated getters.
 */
package io.presage.utils.payload;

import java.util.Map;

import lombok.Getter;

public final class Payload {

    public static Payload create(final String key, final Map<String, Object> params) {
        Payload payload = new Payload(key, params);
        return payload;
    }

    @Getter
    private String key;

    @Getter
    private Map<String,Object> params;

    private Payload(final String key, final Map<String, Object> params) {
        this.key = key;
        this.params = params;
    }
}
