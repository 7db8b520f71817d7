package com.telbevio.sdk;

/**
 * Tests on the texts the server gives.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNotEmpty(String text) {
		// Null counts as empty; a text of only spaces does not.
		return text != null && text.length() > 0;
	}
}
