package com.telbevio.sdk;

/**
 * Receives the result of an operation.
 */
public interface Callback2<T> {
	/**
	 * In ApiClient.login this is called once: at once on the caller's thread with no server,
	 * otherwise on the main thread.
	 */
	void onResult(T result);
}
