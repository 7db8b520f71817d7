package com.telbevio.sdk;

import android.content.Context;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates for the SDK's screens.
 */
public final class TextFormatter {
	private static final long SECOND = 1000;

	private TextFormatter() {
	}

	public static CharSequence formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/**
	 * The time left until the date has ended, in days, hours, minutes and seconds; while some is
	 * left, next is sent a second later to count on.
	 */
	public static String formatTimeLeft(Context context, SimpleDate date, Message next) {
		// Whole seconds, rounded toward zero; e.g. 90061 seconds left gives 1 day, 1 hour, 1
		// minute and 1 second.
		long left = (date.getEndMillis() - System.currentTimeMillis()) / SECOND;
		if (left <= 0) {
			return ResourceUtils.ResourceLookup.getString(context, "single_offer_expired");
		}
		// Re-sent only while time remains, so the countdown stops by itself once the date has
		// ended.
		next.getTarget().sendMessageDelayed(next, SECOND);
		return String.format(ResourceUtils.ResourceLookup.getString(context, "single_offer_time_left"),
				left / 86400, left / 3600 % 24, left / 60 % 60, left % 60);
	}
}
