package com.telbevio.sdk;

/**
 * Something posted on the {@link EventBus}: a plain notice, or a request to the server that ends
 * either answered or failed with an error message.
 */
public class Event {
	private volatile String error;

	/**
	 * Success means error is null; calling fail with null also reads as success.
	 */
	public boolean isSuccessful() {
		return error == null;
	}

	/**
	 * The reason the event failed, as the server or the connection gave it; null on success.
	 */
	public String getError() {
		return error;
	}

	final void fail(String message) {
		error = message;
	}
}
