package com.telbevio.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives the resources of the SDK's current locale: the app's own for the device's locale (id 0),
 * else a copy set to the locale's language, kept while the locale stays.
 */
public final class LocaleResources {
	private static final LocaleResources instance = new LocaleResources();

	private Resources base;
	private int localeId;
	private Resources wrapped;

	public static LocaleResources getInstance() {
		return instance;
	}

	public synchronized Resources wrap(Resources resources, int localeId) {
		String language = LocaleSettings.getInstance().getLanguage();
		// Locale 0 or no language: the resources passed in are returned as they are.
		if (localeId == 0 || language == null) {
			return resources;
		}
		// Rebuilt only when the base resources or the locale id change; otherwise the kept copy is
		// returned.
		if (resources != base || localeId != this.localeId) {
			Configuration configuration = new Configuration(resources.getConfiguration());
			configuration.setLocale(Locale.forLanguageTag(language));
			// The copy shares assets and display metrics and differs only in locale.
			wrapped = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
			base = resources;
			this.localeId = localeId;
		}
		return wrapped;
	}
}
