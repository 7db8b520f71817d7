package com.telbevio.sdk;

import java.util.List;

/**
 * A country with its cities, named in the language of the locale they were asked in. A country
 * may come with the locale (id and language tag) that its players use.
 */
public class Country {
	private int id;
	private String name;
	private List<City> cities;
	/**
	 * Read only within the package; these stay 0 and null unless the parsed data sets them.
	 */
	private int locale;
	private String language;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<City> getCities() {
		return cities;
	}

	int getLocale() {
		return locale;
	}

	String getLanguage() {
		return language;
	}
}
