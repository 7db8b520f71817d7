/*
 * Stand-in for the Yandex ads SDK's ad types (com.yandex.metrica.ads): the type a response names,
 * read without regard to case; null for a type this build does not know.
 */
package com.yandex.metrica.ads;

enum AdType {
    BANNER;

    static AdType fromString(String name) {
        for (AdType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
