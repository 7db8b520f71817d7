/*
 * Once the countries are loaded, selects the profile's country and then, only if it was found, its
 * city.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Shows the profile's country and city once the countries are there.
 */
public class CountriesCallback implements ResultCallback<DataList<Country>> {
	private final PersonalActivity activity;
	private final UserProfile profile;

	public CountriesCallback(PersonalActivity activity, UserProfile profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	public void onResult(DataList<Country> countries) {
		// Resetting the index to -1 first lets the check below tell whether selectCountry found
		// the country.
		PersonalActivity.getProfile(activity).setCountryIndex(-1);
		PersonalActivity.selectCountry(activity, profile.getCountryId());
		if (PersonalActivity.getProfile(activity).getCountryIndex() >= 0) {
			PersonalActivity.selectCity(activity, profile.getCityId());
		}
	}
}
