package com.telbevio.sdk;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar date, its month counted from 1.
 */
public class SimpleDate implements Serializable {
	private final int year;
	private final int month;
	private final int day;

	public SimpleDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * The time the date ends on the device's clock, in epoch milliseconds.
	 */
	long getEndMillis() {
		Calendar end = Calendar.getInstance();
		// clear() drops the current time of day, so the result falls on midnight.
		end.clear();
		// Calendar months count from 0, hence month - 1; day + 1 gives the next midnight, and the
		// lenient calendar rolls day 31 of month 12 over to day 1 of month 1 of the next year.
		end.set(year, month - 1, day + 1);
		return end.getTimeInMillis();
	}

	@Override
	public String toString() {
		// Locale.ROOT keeps the digits ASCII whatever the device locale; year 5, month 3, day 9
		// gives 0005-03-09.
		return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", year, month, day);
	}
}
