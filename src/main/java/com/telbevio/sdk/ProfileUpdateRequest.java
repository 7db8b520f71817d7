/*
 * Each setter puts one profile field into the request under the name the server reads, and the
 * constructor aims it at the profile/save call.
 */
package com.telbevio.sdk;

/**
 * Saves the player's edited profile, with the locale it was edited in.
 */
public class ProfileUpdateRequest extends ApiRequest {

	public ProfileUpdateRequest() {
		super("profile/save");
	}

	public void setLocaleId(int localeId) {
		put("locale", localeId);
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public void setName(String name) {
		put("name", name);
	}

	public void setSurname(String surname) {
		put("surname", surname);
	}

	public void setCountryId(int countryId) {
		put("countryId", countryId);
	}

	public void setCityId(int cityId) {
		put("cityId", cityId);
	}

	public void setSex(int sex) {
		put("sex", sex);
	}

	/**
	 * The date goes as a four-digit year, then a two-digit month counted from 1, then a two-digit
	 * day, joined by dashes. A null date throws at toString.
	 */
	public void setDob(SimpleDate dob) {
		put("dob", dob.toString());
	}

	/**
	 * The flag is sent as the number 1 or 0, not as a boolean.
	 */
	public void setNotify(boolean notify) {
		put("notify", notify ? 1 : 0);
	}
}
