package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Opens the session for the app (or goes on with the one kept from the last run) and takes the
 * app's settings and the ads it allows from the answer.
 */
final class SessionRequest extends ApiRequest {

	SessionRequest(String appId) {
		super("session");
		// The app's id as given to TelbeVio.start.
		put("app", appId);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// The app's settings and the session both come from this one answer, which super stores
		// first.
		ConfigSettings.getInstance().read(response);
		ZeeApplication.getSession().read(response);
	}
}
