package com.welberex.offerlib.utils;

/**
 * Checks of the framework's preconditions.
 */
public final class ObjectUtils {

	/**
	 * Throws so that even reflection cannot make an instance.
	 */
	private ObjectUtils() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}

	/**
	 * Throws IllegalStateException with the message when the condition does not hold.
	 */
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
