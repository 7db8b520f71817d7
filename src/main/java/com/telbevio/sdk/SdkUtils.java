package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

/**
 * The resource lookups as the SDK's screens call them, with the dialogs they show.
 */
public final class SdkUtils {

	private SdkUtils() {
	}

	/**
	 * Named like the top-level ResourceUtils, so a screen importing this one gets the same lookups
	 * plus the dialogs.
	 */
	public static class ResourceUtils extends com.telbevio.sdk.ResourceUtils.ResourceLookup {

		/**
		 * Asks the user to confirm; the listener hears the positive answer only.
		 */
		public static void showConfirmation(Context context, String title, String message,
				DialogInterface.OnClickListener listener) {
			// Cancel only closes, and the listener hears neither it nor a close by the back key.
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, null).show();
		}

		public static CharSequence getText(Context context, String name) {
			// getText keeps the string's styling, which getString would drop.
			return context.getText(getIdentifier(context, "string", name));
		}

		public static void showMessage(Context context, String message) {
			new AlertDialog.Builder(context).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).show();
		}

		/**
		 * The text as a link to the url.
		 */
		public static CharSequence makeLink(String text, String url) {
			// With no text the url itself is shown; if both are null, SpannableString throws.
			SpannableString link = new SpannableString(text != null ? text : url);
			// The span covers the whole text; EXCLUSIVE_EXCLUSIVE keeps text typed at its edges
			// out of the link.
			link.setSpan(new URLSpan(url), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return link;
		}
	}
}
