/*
 * On success, stores the server's country list and the locale id it was asked for in
 * PersonalActivity's shared static state, then passes the list to the callback. On failure, shows
 * an error message built from the event.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the countries the server gave for the locale, and hands them on.
 */
public class CountriesTask implements EventListener {
	private final int localeId;
	private final ResultCallback<DataList<Country>> callback;
	private final Context context;

	public CountriesTask(int localeId, ResultCallback<DataList<Country>> callback, Context context) {
		this.localeId = localeId;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onSuccess(Event event) {
		// The cast holds only when this task listens to a CountriesRequest.
		DataList<Country> countries = ((CountriesRequest) event).getCountries();
		PersonalActivity.setCountries(countries);
		PersonalActivity.setCachedCountryId(localeId);
		callback.onResult(countries);
	}

	@Override
	public void onError(Event event) {
		ResourceUtils.ResourceLookup.makeErrorMessage(context, event).show();
	}
}
