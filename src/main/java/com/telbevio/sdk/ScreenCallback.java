package com.telbevio.sdk;

import android.app.Activity;

/**
 * Closes a screen's loading dialog, if it has one, once the server answered, then shows what the
 * server gave or tells why it could not.
 */
abstract class ScreenCallback implements EventListener {
	private final Activity activity;
	private final LoadingDialog dialog;

	ScreenCallback(Activity activity, LoadingDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	abstract void show(Event event);

	@Override
	public void onEvent(Event event) {
		// Closed first, so the dialog is gone before the result or an error dialog appears; null
		// means the screen has none.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (event.isSuccessful()) {
			show(event);
		} else {
			// Built on the screen's activity, which must still be showing.
			ResourceUtils.ResourceLookup.createErrorDialog(activity, event).show();
		}
	}
}
