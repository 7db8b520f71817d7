/*
 * Lets the player pick a city from the chosen country. The same object opens the list on a tap and
 * handles the pick, storing the city's id in the profile.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * Lets the player pick their city from those of the chosen country.
 */
public class CityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final PersonalActivity activity;

	public CityClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	private List<City> cities() {
		int country = PersonalActivity.getProfile(activity).getCountryIndex();
		DataList<Country> countries = PersonalActivity.getCountries();
		// Null when no countries are loaded or no country is chosen (index below zero), and then a
		// tap does nothing.
		return countries == null || country < 0 ? null : countries.get(country).getCities();
	}

	@Override
	public void onClick(View view) {
		List<City> cities = cities();
		if (cities != null) {
			String[] names = new String[cities.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = cities.get(i).getName();
			}
			new AlertDialog.Builder(activity).setItems(names, this).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The list is fetched again here, so which indexes the same order of names only if the
		// country is unchanged since the dialog opened.
		int cityId = cities().get(which).getId();
		PersonalActivity.getProfile(activity).setCityId(cityId);
		PersonalActivity.selectCity(activity, cityId);
	}
}
