package com.telbevio.sdk;

import java.util.List;

/**
 * A profile from a social sign-in, read from the person the Google people API gives (or made
 * from a Facebook user), with the name of the account it was signed in with.
 */
public class ProfileResult implements SocialProfile {
	private List<Email> emails;
	private Name name;
	private String gender;
	private String birthday;
	private String phone;
	private String account;

	/**
	 * Made with a single mail; name, gender, birthday and phone stay null unless filled by
	 * reading.
	 */
	ProfileResult(String account, String email) {
		this.account = account;
		Email value = new Email();
		value.value = email;
		emails = java.util.Collections.singletonList(value);
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountName() {
		return account;
	}

	public String getEmail() {
		// The first mail counts; null when the list is missing or empty.
		return emails == null || emails.isEmpty() ? null : emails.get(0).value;
	}

	public String getFirstName() {
		// Null when no name was given.
		return name == null ? null : name.givenName;
	}

	public String getLastName() {
		return name == null ? null : name.familyName;
	}

	public String getPhone() {
		return phone;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthDate() {
		return birthday;
	}

	private static final class Email {
		String value;
	}

	private static final class Name {
		String givenName;
		String familyName;
	}
}
