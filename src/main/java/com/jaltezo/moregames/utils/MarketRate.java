/*
 * Fetches a store web page for a package and reads its average rating out of the page text.
 * getRate makes one blocking HTTP GET, reads the whole body, converts the HTML to plain text and
 * parses a float from just after a fixed label.
 */
package com.jaltezo.moregames.utils;

import android.text.Html;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MarketRate {
	public static final String MARKET_APP_INFO = "https://market.android.com/details?id=";
	public static final String ATTR_NAME = "average-rating-value";
	public static final String searchRatingcondition = "Average rating:";

	public static float getRate(String packageName) throws IllegalStateException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpget = new HttpGet(MARKET_APP_INFO + packageName);

		HttpResponse response = httpclient.execute(httpget, localContext);

		String result = "";
		HttpEntity entity = response.getEntity();
		// Lines are joined with "\n"; the reader is closed and the connection manager shut down
		// even if reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
		try {
			for (String line = null; (line = reader.readLine()) != null;) {
				result += line + "\n";
			}
		} finally {
			reader.close();
			httpclient.getConnectionManager().shutdown();
		}

		Spanned sp = Html.fromHtml(result);
		String page = sp.toString();
		StringBuilder builder = new StringBuilder(page);
		// Keeps only the text that follows the "Average rating:" label.
		page = builder.substring(builder.indexOf(searchRatingcondition) + searchRatingcondition.length());

		builder = new StringBuilder(page);
		// indexOf(page) on a builder holding page itself is 0, so this takes the characters at
		// indices 2 to 4; for example "  4.3 ..." yields "4.3", which Float.valueOf parses.
		String tempRate = builder.substring(builder.indexOf(page) + 2, 5);

		return Float.valueOf(tempRate);
	}
}
