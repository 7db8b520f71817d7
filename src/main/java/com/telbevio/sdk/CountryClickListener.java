/*
 * A click opens a list dialog of the loaded country names, and does nothing while no list is
 * loaded. Picking one stores its id in the profile, selects it and loads its regions.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Lets the player pick their country from the loaded ones; the regions (and maybe the locale)
 * follow the choice.
 */
public class CountryClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final PersonalActivity activity;

	public CountryClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		DataList<Country> countries = PersonalActivity.getCountries();
		if (countries != null) {
			String[] names = new String[countries.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = countries.get(i).getName();
			}
			// The dialog items follow the list's order, so the index which handed back to onClick
			// points to the same country in the list.
			new AlertDialog.Builder(activity).setItems(names, this).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int countryId = ((Country) PersonalActivity.getCountries().get(which)).getId();
		PersonalActivity.getProfile(activity).setCountryId(countryId);
		PersonalActivity.selectCountry(activity, countryId);
		PersonalActivity.loadRegions(activity, countryId);
	}
}
