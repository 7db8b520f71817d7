package com.telbevio.sdk;

/**
 * Signs the player in again with the session kept from the last run.
 */
public class LoginRequest extends ApiRequest {

	public LoginRequest() {
		// Nothing is put here; the request holds only its path.
		super("login");
	}
}
