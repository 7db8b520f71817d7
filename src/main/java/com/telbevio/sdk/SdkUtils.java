package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The resource lookups as the SDK's screens call them, with the dialogs they show.
 */
public final class SdkUtils {

	private SdkUtils() {
	}

	public static class ResourceUtils extends com.telbevio.sdk.ResourceUtils.ResourceLookup {

		/**
		 * Asks the user to confirm; the listener hears the positive answer only.
		 */
		public static void showConfirmation(Context context, String title, String message,
				DialogInterface.OnClickListener listener) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}
}
