package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the languages the SDK's screens can be shown in.
 */
public class LanguagesRequest extends ApiRequest {
	private DataList<Language> languages;

	public LanguagesRequest() {
		super("languages");
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// A missing or non-array field gives an empty list, never null.
		languages = Parsed.list(response.get("languages"), Language.class);
	}

	public DataList<Language> getLanguages() {
		return languages;
	}
}
