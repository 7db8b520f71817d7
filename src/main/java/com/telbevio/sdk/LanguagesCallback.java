package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Shows the language of the current locale once the languages are there.
 */
public class LanguagesCallback implements ResultCallback<DataList<Language>> {
	private final PersonalActivity activity;

	public LanguagesCallback(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(DataList<Language> languages) {
		// Shows the current locale; the list handed in is not read here.
		PersonalActivity.selectLanguage(activity, LocaleSettings.getInstance().getLocaleId());
	}
}
