/*
 * Stand-in for the Yandex ads SDK's Releasable (com.yandex.metrica.ads): what holds an ad load
 * can be released once, and tells whether it has been.
 */
package com.yandex.metrica.ads;

interface Releasable {
    void destroy();

    boolean isDestroyed();
}
