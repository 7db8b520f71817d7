/*
 * Static helpers that read from a Context whether a network is connected, the display's pixel size
 * and whether the configuration is landscape; the class has no instances.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and screen facts of the device.
 */
public final class DeviceUtils {

	private DeviceUtils() {
		// The constructor is private, so this only fires if reflection calls it.
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which reads as unavailable, and a network that is still
		// connecting also counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Width of the screen in pixels, in its current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
