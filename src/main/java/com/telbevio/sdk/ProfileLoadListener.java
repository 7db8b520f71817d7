package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Shows the profile the server gave, or tells why it could not be loaded.
 */
public class ProfileLoadListener implements EventListener {
	private final PersonalActivity activity;

	public ProfileLoadListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Event event) {
		UserProfile profile = PersonalActivity.getProfile(activity);
		// Reads the answer into the profile object the activity holds, then shows that same
		// object.
		profile.read(((ApiRequest) event).getResponse());
		activity.showProfile(profile);
	}

	@Override
	public void onError(Event event) {
		// The dialog carries the error text of the failed event.
		ResourceUtils.ResourceLookup.createErrorDialog(activity, event).show();
	}
}
