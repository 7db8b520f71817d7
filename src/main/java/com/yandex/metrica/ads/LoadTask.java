/*
 * Holds a value fixed at construction and records calls to destroy in a flag.
 */
package com.yandex.metrica.ads;

import com.yandex.metrica.ads.utils.logger.AdLogger;

class LoadTask<T> implements Releasable {

    final T value;
    boolean destroyed = false;

    LoadTask(T value) {
	this.value = value;
    }

    @Override
    public void destroy() {
	destroyed = true;
	AdLogger.logDebug();
    }

    T getValue() {
	return value;
    }

    @Override
    public boolean isDestroyed() {
	return false;
    }
}
