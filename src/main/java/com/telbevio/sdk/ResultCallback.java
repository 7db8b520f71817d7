package com.telbevio.sdk;

/**
 * Receives a result that the SDK loaded or took from its cache.
 */
public interface ResultCallback<T> {
	/**
	 * Called with the value, whether freshly loaded or taken from the cache.
	 */
	void onResult(T result);
}
