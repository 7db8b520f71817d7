package com.telbevio.sdk;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates for the SDK's screens.
 */
public final class TextFormatter {

	private TextFormatter() {
	}

	public static CharSequence formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
