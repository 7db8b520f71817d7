/*
 * When the player finishes editing the nickname, the typed text is stored in the activity's
 * profile.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.EditSwitcher;

/**
 * Keeps the nickname the player typed in the profile.
 */
public class NickCompleteListener implements EditSwitcher.OnCompleteListener {
	private final PersonalActivity activity;

	public NickCompleteListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(CharSequence newValue) {
		// toString keeps a plain copy of the text in the profile.
		PersonalActivity.getProfile(activity).setNick(newValue.toString());
	}
}
