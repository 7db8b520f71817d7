package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The locale the SDK's screens are shown in: an id the server knows (0, the device's own, until
 * the player picks another) and its language tag. Listeners hear when it changes.
 */
public final class LocaleSettings {
	private static final LocaleSettings instance = new LocaleSettings();

	private final List<RefreshListener> listeners = new ArrayList<RefreshListener>();
	private volatile int localeId;
	private volatile String language;

	public static LocaleSettings getInstance() {
		return instance;
	}

	public int getLocaleId() {
		return localeId;
	}

	String getLanguage() {
		return language;
	}

	public void addRefreshListener(RefreshListener listener) {
		listeners.add(listener);
	}

	public void removeRefreshListener(RefreshListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Shows the SDK in the given locale; the listeners refresh their texts if it changed.
	 */
	public void setLocale(int id, String tag) {
		if (id != localeId) {
			localeId = id;
			language = tag;
			for (RefreshListener listener : new ArrayList<RefreshListener>(listeners)) {
				listener.onRefresh();
			}
		}
	}

	/**
	 * The player chose the country countryId: its players' locale, where the country has one,
	 * becomes the SDK's, and the listener refreshes; else the listener resets what depended on
	 * the former country.
	 */
	public void updateLocale(PersonalActivity activity, int countryId, RefreshListener listener) {
		DataList<Country> countries = PersonalActivity.getCountries();
		for (int i = 0; countries != null && i < countries.size(); i++) {
			Country country = countries.get(i);
			if (country.getId() == countryId && country.getLocale() != 0 && country.getLocale() != localeId) {
				setLocale(country.getLocale(), country.getLanguage());
				listener.onRefresh();
				return;
			}
		}
		listener.onReset();
	}

	public interface RefreshListener {
		void onRefresh();

		void onReset();
	}
}
