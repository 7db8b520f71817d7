/*
 * Stand-in for the Yandex ads SDK's argument check (com.yandex.metrica.ads): a false condition
 * throws IllegalArgumentException with the message.
 */
package com.yandex.metrica.ads;

final class ArgumentChecks {
    private ArgumentChecks() {
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
