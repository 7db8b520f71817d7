/*
 * When the edit switcher finishes, stores its text as the profile's surname. The text is turned
 * into a String, so a null value throws.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.EditSwitcher;

/**
 * Keeps the surname the player typed in the profile.
 */
public class SurnameCompleteListener implements EditSwitcher.OnCompleteListener {
	private final PersonalActivity activity;

	public SurnameCompleteListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(CharSequence newValue) {
		PersonalActivity.getProfile(activity).setSurname(newValue.toString());
	}
}
