package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the countries and their cities, named in the language of the current locale.
 */
public class CountriesRequest extends ApiRequest {
	private DataList<Country> countries;

	public CountriesRequest() {
		super("countries");
		// The locale is read once, when the request is built, so a later locale change needs a new
		// request.
		put("locale", LocaleSettings.getInstance().getLocaleId());
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		countries = Parsed.list(response.get("countries"), Country.class);
	}

	public DataList<Country> getCountries() {
		return countries;
	}
}
