package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the sex as male in the profile once its button is checked.
 */
public class SexMaleCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PersonalActivity activity;

	public SexMaleCheckListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Fires for the unchecked button too; only the checked one writes, so the pair never
		// overwrites each other.
		if (checked) {
			// The male value is 1; the female listener writes 0.
			PersonalActivity.getProfile(activity).setSex(1);
		}
	}
}
