package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the sex as female in the profile once its button is checked.
 */
public class SexFemaleCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final PersonalActivity activity;

	public SexFemaleCheckListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Fires for the unchecked button too; only the checked one writes, so the pair never
		// overwrites each other.
		if (checked) {
			// The female value is 0; the male listener writes 1.
			PersonalActivity.getProfile(activity).setSex(0);
		}
	}
}
