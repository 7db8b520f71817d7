/*
 * On a successful save, shows a short toast with the personal_saved string. On failure, shows an
 * alert with the server's error text.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Tells the player whether the profile was saved.
 */
public class SubmitCallback implements EventListener {
	private final PersonalActivity activity;

	public SubmitCallback(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Event event) {
		// The toast text is found by name in the host app's resources.
		android.widget.Toast.makeText(activity, ResourceUtils.ResourceLookup.getString(activity, "personal_saved"),
				android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Event event) {
		ResourceUtils.ResourceLookup.createErrorDialog(activity, event).show();
	}
}
