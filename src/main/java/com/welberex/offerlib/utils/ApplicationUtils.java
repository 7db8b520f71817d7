package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welberex.offerlib.model.WelberexApp;
import com.welberex.offerlib.model.WelberexOffer;

/**
 * Methods for application checking and launching.
 */
public final class ApplicationUtils {

	private ApplicationUtils() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}

	/**
	 * Returns true if application with provided package is installed
	 * on device.
	 * @param context application context
	 * @param packageName target application's package
	 * @return whether or not target application is installed
	 */
	public static boolean isApplicationInstalled(Context context, String packageName) {
		// Only packages with a launch intent count, so an installed package without one is
		// reported as missing.
		Context applicationContext = context.getApplicationContext();
		// only packages with a launchable activity count as installed
		Intent intent = applicationContext.getPackageManager().getLaunchIntentForPackage(packageName);
		return intent != null;
	}

	/**
	 * Open browser and navigate to provided url.
	 * @param context some context
	 * @param url target resource
	 * @return whether or not browser was able to open
	 */
	public static boolean openBrowser(Context context, String url) {
		Context applicationContext = context.getApplicationContext();
		Intent toBrowser = new Intent();
		toBrowser.setData(Uri.parse(url));
		toBrowser.setAction(Intent.ACTION_VIEW);
		// Needed because the start comes from the application context rather than an activity;
		// without it startActivity throws.
		toBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean result = true;
		try {
			applicationContext.startActivity(toBrowser);
		} catch (Exception e) {
			// Any failure, such as no app handling the URL, is reported as false instead of being
			// thrown.
			WelberexLog.e("Unable to open url " + url);
			result = false;
		}
		return result;
	}

	/**
	 * Open provided application on the offer object, or lead to application's market page.
	 * @param context some context
	 * @param offer target offer
	 * @return whether or not application was opened or browser page was loaded
	 */
	public static boolean openOrInstallApplication(Context context, WelberexOffer offer) {
		boolean result = true;
		WelberexApp targetApp = offer.getTargetApp();
		Context applicationContext = context.getApplicationContext();
		String googlePackage = targetApp.getGooglePackage();
		Intent intent = applicationContext.getPackageManager().getLaunchIntentForPackage(googlePackage);
		// Order of attempts: launch the installed app, then open the offer URL in a browser, then
		// open the app's market URI.
		if (intent == null) {
			// can't open application, cuz it's not installed
			// let's try to open corresponding offer's url
			if (!TextUtils.isEmpty(offer.getUrl()) && openBrowser(context, offer.getUrl())) {
				// offer's url was successfully opened, we're done here
				return result;
			}
			// An empty offer URL, or one the browser could not open, ends up here.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(targetApp.getApplePackage()));
		} else {
			// application is located, open it!
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// Applies to both the launch intent and the market intent, since both start from the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			applicationContext.startActivity(intent);
		} catch (Exception e) {
			WelberexLog.e("Unable to start activity for package " + googlePackage);
			result = false;
		}
		return result;
	}
}
