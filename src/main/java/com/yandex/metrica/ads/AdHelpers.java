/*
 * Static helpers shared by the ad code. They cover lenient number and JSON parsing, base64 image
 * decoding, building the three kinds of action dialog, the user-agent string, stream reading,
 * quiet closing of streams and connections, starting tasks by API level, and null-tolerant checks
 * on releasable objects and collections. The methods keep no shared state. Most of them swallow
 * exceptions and return null, false or a given default, so callers must check those results.
 * openInputStream and readStream can be chained: the first unwraps gzip responses, and the second
 * turns the bytes into UTF-8 text.
 */
package com.yandex.metrica.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebViewDatabase;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import com.yandex.metrica.ads.utils.StringUtils;
import com.yandex.metrica.ads.utils.logger.AdLogger;

public final class AdHelpers {
    /**
     * Returns def for null, empty or non-numeric text; whitespace isn't trimmed, so both "12a" and
     * " 7" yield def.
     */
    static int parseIntOrDefault(String value, int def) {
	try {
	    return Integer.parseInt(value);
	} catch (NumberFormatException e) {
	}
	return def;
    }

    /**
     * Same rule for long; a number outside the long range also yields def.
     */
    static long parseLongOrDefault(String value, long def) {
	try {
	    return Long.parseLong(value);
	} catch (NumberFormatException e) {
	}
	return def;
    }

    /**
     * Decodes only what follows the first comma, as in a data URI; with no comma, indexOf gives
     * -1, so the whole string is decoded. Returns null for a null input, an empty payload, or a
     * failed base64 or bitmap decode.
     */
    public static Bitmap decodeBase64Bitmap(String imagePath) {
	try {
	    int baseStart = imagePath.indexOf(",") + 1;
	    String base64 = imagePath.substring(baseStart);
	    if (!TextUtils.isEmpty(base64)) {
		byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    }
	} catch (Exception e) {
	}
	return null;
    }

    public static ResultReceiver copyResultReceiver(ResultReceiver original) {
	if (original != null) {
	    // The copy is rebuilt by a Parcel round trip: write, rewind, read back through CREATOR,
	    // then recycle the parcel.
	    Parcel parcel = Parcel.obtain();
	    original.writeToParcel(parcel, 0);
	    // Without the rewind, createFromParcel would start reading at the end of the written data.
	    parcel.setDataPosition(0);
	    ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
	    parcel.recycle();
	    return copy;
	} else {
	    return null;
	}
    }

    /**
     * Type 0 builds a video dialog, 1 an audio one and 2 an MRAID one, which ignores parameters.
     * Returns null for invalid JSON, a context that isn't an Activity, or an unknown type, whose
     * IllegalArgumentException is caught by the outer handler.
     */
    public static ActionDialog createDialog(Context context, Rect anchorRect, ActionDialog.ActionListener actionListener, Bundle parameters, String jsonString, int type) {
	try {
	    JSONObject json = new JSONObject(jsonString);
	    if (context instanceof Activity) {
		ActionDialog actionDialog = null;
		switch (type) {
		case 0:
		    actionDialog = new VideoActionDialog(context, json, parameters);
		    break;
		case 1:
		    actionDialog = new AudioActionDialog(context, json, parameters);
		    break;
		case 2:
		    actionDialog = new MraidActionDialog(context, json);
		    break;
		default:
		    throw new IllegalArgumentException();
		}
		actionDialog.setAnchorRect(anchorRect);
		// Neither an outside touch nor the back key dismisses the dialog.
		actionDialog.setCanceledOnTouchOutside(false);
		actionDialog.setCancelable(false);
		actionDialog.setupWindow();
		actionDialog.setupContent(context);
		// A failure in setListener or show is swallowed and the dialog is still returned, so a
		// non-null result doesn't prove it is on screen.
		try {
		    actionDialog.setListener(actionListener);
		    actionDialog.show();
		} catch (Exception e) {
		}
		return actionDialog;
	    }

	    // A null context logs nothing, while a non-Activity context logs this warning; both return
	    // null.
	    if (context != null)
		Log.println(Log.WARN, AdLogger.TAG,
		        "Action can't be performed due to the provided context that isn't instanceof Activity. Please provide an Activity as context.");
	} catch (Exception e) {
	}
	return null;
    }

    /**
     * @return UserAgent in format
     *         com.yandex.mobile.metrica.ads.sdk/&lt;version&gt;(&lt;device&gt;;
     *         Android &lt;release&gt;).
     */
    public static String getUserAgent() {
	StringBuilder userAgent = new StringBuilder();
	userAgent.append("com.yandex.mobile.metrica.ads.sdk/");
	StringBuilder version = new StringBuilder("1.91");
	// pads the part after the dot to at least two digits
	if (version.length() - version.indexOf(".") < 3) {
	    version.append("0");
	}
	userAgent.append(version.toString()).append(".12(");

	String deviceName = android.os.Build.MODEL;
	// If MODEL already starts with MANUFACTURER, only the normalized MODEL is used, so the maker
	// name isn't repeated; otherwise the normalized maker is put before the raw model.
	if (!deviceName.startsWith(android.os.Build.MANUFACTURER)) {
	    deviceName = StringUtils.normalize(android.os.Build.MANUFACTURER) + " " + android.os.Build.MODEL;
	} else {
	    deviceName = StringUtils.normalize(android.os.Build.MODEL);
	}
	userAgent.append(deviceName).append("; Android").append(" ").append(android.os.Build.VERSION.RELEASE).append(")");
	return userAgent.toString();
    }

    /**
     * Читает поток UTF-8 и возвращает строку
     * 
     * @param inputStream
     *            - входящий поток
     * @return - строка
     * @throws IOException
     *             - если произошла ошибка при чтении потока
     */

    public static String readStream(InputStream inputStream) throws IOException {
	StringBuilder resultStringBuilder = new StringBuilder();
	// Reads 4096-char chunks until read returns -1; the reader isn't closed here, so the caller
	// still owns inputStream and must close it.
	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	char[] buffer = new char[4096];
	int chars;
	while ((chars = bufferedReader.read(buffer)) >= 0) {
	    resultStringBuilder.append(buffer, 0, chars);
	}
	return resultStringBuilder.toString();
    }

    /**
     * Bit set of flags; add sets the bits of mask. toggle flips all bits of mask, but only when
     * has finds at least one of them set: with flags 0b01, toggle(0b11) gives 0b10, while
     * toggle(0b10) changes nothing. For masks within the low 31 bits, has is true when any bit of
     * mask is set.
     */
    public static class FlagSet {
	int flags;

	FlagSet() {
	    flags = 0;
	}

	FlagSet(int mask) {
	    flags = mask;
	}

	void add(int mask) {
	    flags |= mask;
	}

	void toggle(int mask) {
	    if (has(mask)) {
		flags ^= mask;
	    }
	}

	boolean has(int mask) {
	    return (flags & mask) > 0;
	}
    }

    /**
     * Returns null instead of throwing when json is null or the key is missing.
     */
    public static String getJsonString(JSONObject json, String key) {
	String result = null;
	try {
	    result = json.getString(key);
	} catch (Exception e) {
	}
	return result;
    }

    /**
     * Runs the task on the executor where available, otherwise synchronously.
     * Errors are logged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void executeTask(BaseAdTask baseAdTask) {
	try {
	    // On API 11 and later the task runs on the shared executor; older versions use the
	    // synchronous wrapper. An exception while starting is logged, not rethrown.
	    if (AdHelpers.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
		AsyncAdLoadTask task = new AsyncAdLoadTask(baseAdTask);
		task.executeOnExecutor(TaskExecutors.EXECUTOR);
	    } else {
		SyncAdLoadTask task = new SyncAdLoadTask(baseAdTask);
		task.execute();
	    }
	} catch (Exception e) {
	    AdLogger.logError();
	}

    }

    /**
     * Does nothing for null and discards close failures.
     */
    public static void closeQuietly(Closeable closeable) {
	if (closeable != null) {
	    try {
		closeable.close();
	    } catch (Exception e) {
	    }
	}
    }

    public static void disconnectQuietly(HttpURLConnection urlConnection) {
	if (urlConnection != null) {
	    try {
		urlConnection.disconnect();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Compares against the running device's SDK level, so the result is fixed for the process.
     */
    public static boolean isApiLevelAtLeast(int apiLevel) {
	return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Helper to determine whether webview is available
     * 
     * @return is webview available on device
     */
    public static boolean isWebViewAvailable(Context context) {
	// Any Throwable from getInstance, Errors included, is treated as no WebView.
	try {
	    return null != WebViewDatabase.getInstance(context);
	} catch (Throwable t) {
	    return false;
	}
    }

    public static boolean isNullOrDestroyed(Releasable releasable) {
	return releasable == null || releasable.isDestroyed();
    }

    /**
     * A null varargs array counts as empty and gives false, as does a call with no arguments; any
     * null or empty element gives true.
     */
    public static boolean isAnyEmpty(Collection... collections) {
	for (Collection collection : AdHelpers.nonNullArray(collections)) {
	    if (collection == null || collection.isEmpty()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Swaps a null array for an empty one so callers can loop without a null check.
     */
    public static <T> T[] nonNullArray(T[] array) {
	return (T[]) (array == null ? new Object[0] : array);
    }

    public static InputStream openInputStream(HttpURLConnection urlConnection) throws IOException {
	InputStream responseStream = urlConnection.getInputStream();
	String contentEncoding = urlConnection.getContentEncoding();
	// The match ignores case under Locale.US, so "GZIP" and "x-gzip" are unwrapped too;
	// GZIPInputStream reads the header when built, so a bad body throws IOException here.
	if (contentEncoding != null && contentEncoding.toLowerCase(Locale.US).contains("gzip")) {
	    return new GZIPInputStream(responseStream);
	}
	return responseStream;
    }

    public static void destroyIfNeeded(Releasable releasable) {
	// Calls destroy only on a non-null object that doesn't report itself destroyed.
	if (!isNullOrDestroyed(releasable)) {
	    releasable.destroy();
	}
    }

}
