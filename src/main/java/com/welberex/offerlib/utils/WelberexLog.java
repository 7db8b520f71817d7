package com.welberex.offerlib.utils;

import android.util.Log;

public final class WelberexLog {

	/**
	 * Every message goes out under this one tag, and isLoggable checks the same tag. LOG_JSON is a
	 * constant, so classes that read it must be rebuilt after it changes.
	 */
	private static final String TAG = "Welberex";
	
	// Set to true if we need to print raw JSON responses
	public static final boolean LOG_JSON = false;


	/**
	 * Matches {@code Log.isLoggable} API.
	 */
	public static boolean isLoggable(int priority) {
		// Answers for this library's tag only, not for the caller's own tags.
		return Log.isLoggable(TAG, priority);
	}

	/**
	 * Matches {@code Log.println} API.
	 */
	public static int println(int priority, String msg) {
		return Log.println(priority, TAG, msg);
	}

	/**
	 * Matches {@code Log.v} API.
	 */
	public static int v(String msg) {
		return Log.v(TAG, msg);
	}

	/**
	 * Matches {@code Log.v} API.
	 */
	public static int v(String msg, Throwable tr) {
		return Log.v(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.d} API.
	 */
	public static int d(String msg) {
		return Log.d(TAG, msg);
	}

	/**
	 * Matches {@code Log.d} API.
	 */
	public static int d(String msg, Throwable tr) {
		return Log.d(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.i} API.
	 */
	public static int i(String msg) {
		return Log.i(TAG, msg);
	}

	/**
	 * Matches {@code Log.i} API.
	 */
	public static int i(String msg, Throwable tr) {
		return Log.i(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.w} API.
	 */
	public static int w(String msg) {
		return Log.w(TAG, msg);
	}

	/**
	 * Matches {@code Log.w} API.
	 */
	public static int w(String msg, Throwable tr) {
		return Log.w(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.w} API.
	 */
	public static int w(Throwable tr) {
		return Log.w(TAG, tr);
	}

	/**
	 * Matches {@code Log.e} API.
	 */
	public static int e(String msg) {
		return Log.e(TAG, msg);
	}

	/**
	 * Matches {@code Log.e} API.
	 */
	public static int e(String msg, Throwable tr) {
		return Log.e(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.wtf} API.
	 */
	public static int wtf(String msg) {
		// Depending on system settings, Log.wtf may end the process, so it is meant only for
		// states that should never happen.
		return Log.wtf(TAG, msg);
	}

	/**
	 * Matches {@code Log.wtf} API.
	 */
	public static int wtf(Throwable tr) {
		return Log.wtf(TAG, tr);
	}

	/**
	 * Matches {@code Log.wtf} API.
	 */
	public static int wtf(String msg, Throwable tr) {
		return Log.wtf(TAG, msg, tr);
	}

	/**
	 * Matches {@code Log.getStackTraceString} API.
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * Throwing here also stops instantiation through reflection.
	 */
	private WelberexLog() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}
}
