package com.telbevio.sdk;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The player's own profile as the profile screen edits it. Sex is 1 for male, 0 for female and
 * -1 while not given; the date of birth is in epoch milliseconds, null while not given. The
 * indexes are the places of the chosen country, city and language in the lists shown.
 */
public class UserProfile implements Serializable {
	private String nick;
	private String name;
	private String surname;
	private String mail;
	/**
	 * -1 means not given; read() sets it back to -1 when the answer has no sex.
	 */
	private int sex = -1;
	private Long dob;
	private boolean notify;
	private int countryId;
	private int cityId;
	/**
	 * The list indexes stay -1 until a place is chosen, and read() never touches them.
	 */
	private int countryIndex = -1;
	private int cityIndex = -1;
	private int languageIndex = -1;

	/**
	 * Takes the fields of the server's answer.
	 */
	public void read(JsonObject answer) {
		// Parsed into a separate object and copied field by field, so the list indexes set on this
		// profile survive a reload.
		UserProfile loaded = Parsed.object(answer, UserProfile.class);
		nick = loaded.nick;
		name = loaded.name;
		surname = loaded.surname;
		mail = loaded.mail;
		// Only a sex key present in the answer is taken; without one the profile goes back to not
		// given.
		sex = answer.has("sex") ? loaded.sex : -1;
		dob = loaded.dob;
		notify = loaded.notify;
		countryId = loaded.countryId;
		cityId = loaded.cityId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getMail() {
		return mail;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Long getDob() {
		return dob;
	}

	public void setDob(Long dob) {
		this.dob = dob;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getCountryIndex() {
		return countryIndex;
	}

	public void setCountryIndex(int countryIndex) {
		this.countryIndex = countryIndex;
	}

	public void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}
}
