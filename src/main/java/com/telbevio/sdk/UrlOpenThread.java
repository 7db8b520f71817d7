package com.telbevio.sdk;

import android.util.Log;

import com.telbevio.sdk.ui.Banner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls an ad card's tracking address once, as the card's web view would, off the main thread.
 */
public class UrlOpenThread extends Thread {
	private final String userAgent;
	private final String url;

	public UrlOpenThread(Banner.AdLoader loader, String url) {
		// Read once at construction, not when the thread runs.
		this.userAgent = Banner.AdLoader.getUserAgent(loader);
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			// Reading the response code is what sends the request; the body is never read.
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			// A failed tracking call is only logged, never retried.
			Log.w("TelbeVio", "Tracking " + url + " failed: " + e);
		}
	}
}
