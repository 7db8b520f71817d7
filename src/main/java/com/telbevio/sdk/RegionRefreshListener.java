package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * After a country is chosen: a new locale shows the profile again in its language (countries
 * and regions are loaded anew for it); else the city of the former country is cleared.
 */
public class RegionRefreshListener implements LocaleSettings.RefreshListener {
	private final PersonalActivity activity;

	public RegionRefreshListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// A new locale changes the language of the names shown, so the whole profile is shown
		// again.
		activity.showProfile(PersonalActivity.getProfile(activity));
	}

	@Override
	public void onReset() {
		// The old city belongs to the former country, so both the profile's city and the field are
		// cleared.
		PersonalActivity.getProfile(activity).setCityId(0);
		PersonalActivity.getCityView(activity).setText(null);
	}
}
