/*
 * Stores the checkbox state in the activity's profile each time it changes, as the news flag.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps in the profile whether the player wants news.
 */
public class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PersonalActivity activity;

	public NotifyCheckListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Checked means the player wants news.
		PersonalActivity.getProfile(activity).setNotify(checked);
	}
}
