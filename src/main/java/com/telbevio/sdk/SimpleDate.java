package com.telbevio.sdk;

/**
 * A calendar date, its month counted from 1.
 */
public class SimpleDate {
	private final int year;
	private final int month;
	private final int day;

	public SimpleDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", year, month, day);
	}
}
