package com.telbevio.sdk;

import android.util.Log;

/**
 * Hears events: a listener registered on the {@link EventBus} implements onEvent (and
 * onEventRemoved); a listener handed to {@link ApiClient#execute} may implement onSuccess and
 * onError instead, which onEvent calls by the event's outcome.
 */
public interface EventListener {

	/**
	 * A listener that overrides onEvent bypasses onSuccess and onError.
	 */
	default void onEvent(Event event) {
		if (event.isSuccessful()) {
			onSuccess(event);
		} else {
			onError(event);
		}
	}

	/**
	 * An event the listener waited for was dropped before it was answered.
	 */
	default void onEventRemoved(Event event) {
		onError(event);
	}

	/**
	 * A listener that reads only failures lets a success pass.
	 */
	default void onSuccess(Event event) {
	}

	/**
	 * The default only logs; a listener that must show failures overrides this.
	 */
	default void onError(Event event) {
		Log.w("TelbeVio", "Request failed: " + event.getError());
	}
}
