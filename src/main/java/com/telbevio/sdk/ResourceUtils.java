package com.telbevio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The SDK's resources live in the app that carries it, so they are found by name in the app's
 * package. The screens call the same lookups under three names: ResourceLookup, Lookup and the
 * field lookup.
 */
public final class ResourceUtils {
	/**
	 * A shared instance for callers that reach the static lookups through a field.
	 */
	public static final ResourceLookup lookup = new ResourceLookup();

	private ResourceUtils() {
	}

	/**
	 * All methods are static; Lookup and the field lookup reach these same ones.
	 */
	public static class ResourceLookup {
		private static final String FONTS = "fonts";

		public static int getIdentifier(Context context, String type, String name) {
			// Returns 0 when the app has no resource of that type and name; getString and the
			// dimension reads below then throw Resources.NotFoundException.
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}

		/**
		 * The same lookup under another name, kept for the callers that use it.
		 */
		public static int getResourceId(Context context, String type, String name) {
			return getIdentifier(context, type, name);
		}

		public static int getResId(Context context, String type, String name) {
			return getIdentifier(context, type, name);
		}

		public static int getLayout(Context context, String name) {
			return getIdentifier(context, "layout", name);
		}

		public static int getLayoutId(Context context, String name) {
			return getIdentifier(context, "layout", name);
		}

		public static int getId(Context context, String name) {
			return getIdentifier(context, "id", name);
		}

		public static int getViewId(Context context, String name) {
			return getIdentifier(context, "id", name);
		}

		public static int getDrawableId(Context context, String name) {
			return getIdentifier(context, "drawable", name);
		}

		public static String getString(Context context, String name) {
			return context.getString(getIdentifier(context, "string", name));
		}

		public static int resolveResourceId(Context context, String type, String name) {
			return getIdentifier(context, type, name);
		}

		public static int getDimension(Context context, String name) {
			// Truncates the pixel value, where getDimensionPixelSize below rounds: 10.6 px gives
			// 10 here and 11 there.
			return (int) context.getResources().getDimension(getIdentifier(context, "dimen", name));
		}

		public static int getDimensionPixelSize(Context context, String name) {
			return context.getResources().getDimensionPixelSize(getIdentifier(context, "dimen", name));
		}

		public static boolean isSdkAtLeast(int level) {
			// Compares the device's API level; isSdkAtLeast(21) is true on API 21 and later
			// devices.
			return Build.VERSION.SDK_INT >= level;
		}

		public static boolean isApiLevelAtLeast(int level) {
			return isSdkAtLeast(level);
		}

		/**
		 * The attribute ids of the names in the order given; the views index what they read by
		 * that position, so the attrs are declared in the same order.
		 */
		public static int[] getAttrIds(Context context, String[] names) {
			int[] ids = new int[names.length];
			// An unknown name leaves 0 at its position, so the positions still line up with the
			// names.
			for (int i = 0; i < names.length; i++) {
				ids[i] = getIdentifier(context, "attr", names[i]);
			}
			return ids;
		}

		public static int[] getStyleableIds(Context context, String[] names) {
			return getAttrIds(context, names);
		}

		public static int[] getStyleable(Context context, String[] names) {
			return getAttrIds(context, names);
		}

		/**
		 * Fonts ship as assets (fonts/&lt;name&gt;.ttf); a typeface is made from a file, so the
		 * font is copied once into the app's cache.
		 */
		public static String getFontPath(Context context, String name) {
			// Cached as fonts/<name>.ttf under the cache dir; the system may clear the cache, and
			// the next call then copies the font again.
			File file = new File(new File(context.getCacheDir(), FONTS), name + ".ttf");
			if (!file.exists()) {
				try {
					// copyInputStreamToFile makes the fonts folder when missing and closes the
					// asset stream.
					FileUtils.copyInputStreamToFile(context.getAssets().open(FONTS + "/" + name + ".ttf"), file);
				} catch (IOException e) {
					// The path is returned even then, with no file behind it.
					Log.e("TelbeVio", "Font " + name + " not available: " + e);
				}
			}
			return file.getPath();
		}

		/**
		 * The activity that a view's context stands for, through any wrappers around it.
		 */
		public static Activity getActivity(Context context) {
			// An Activity is a ContextWrapper too, so each step tests for one before unwrapping; a
			// chain ending in a non-wrapper gives null.
			while (context instanceof ContextWrapper) {
				if (context instanceof Activity) {
					return (Activity) context;
				}
				context = ((ContextWrapper) context).getBaseContext();
			}
			return null;
		}

		public static void openUrl(Context context, String url) {
			// Throws ActivityNotFoundException when nothing on the device can show the url.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

		/**
		 * The activity as the factory of the fragments that layouts name.
		 */
		public static LayoutInflater.Factory getFragmentFactory(Context context) {
			// Activity implements LayoutInflater.Factory, so the found activity serves as it; null
			// when the context wraps no activity.
			return getActivity(context);
		}

		public static boolean isLogEnabled(int priority) {
			// True only where the "TelbeVio" tag is enabled for that priority, as by setprop
			// log.tag.TelbeVio.
			return Log.isLoggable("TelbeVio", priority);
		}

		public static Animation createShowAnimation() {
			// A 300 ms fade from transparent to opaque; a new object each call, as an Animation
			// keeps its own run state.
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			return animation;
		}

		public static Animation createHideAnimation() {
			// Mirrors the show animation: opaque to transparent over the same 300 ms.
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(300);
			return animation;
		}

		public static Dialog createErrorDialog(Context context, String message) {
			// The OK button only closes the dialog; the caller must call show().
			return new AlertDialog.Builder(context).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).create();
		}

		public static Dialog createErrorDialog(Context context, Event event) {
			return createErrorDialog(context, event.getError());
		}

		public static Toast makeErrorMessage(Context context, Event event) {
			// A long toast with the event's error text; the caller shows it.
			return Toast.makeText(context, event.getError(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Adds nothing: the same static lookups under a shorter name.
	 */
	public static class Lookup extends ResourceLookup {
	}
}
