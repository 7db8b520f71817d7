package com.telbevio.sdk;

/**
 * Registers the player with a mail address, and what a social profile adds to it; the server
 * signs the new player in.
 */
public class RegisterRequest extends ApiRequest {

	public RegisterRequest(String mail) {
		super("register");
		// The mail is the one required field; each setter below adds its field only if called.
		put("mail", mail);
	}

	public void setFirstName(String firstName) {
		put("firstName", firstName);
	}

	public void setLastName(String lastName) {
		put("lastName", lastName);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setGender(String gender) {
		put("gender", gender);
	}

	public void setBirthDate(String birthDate) {
		put("birthDate", birthDate);
	}
}
