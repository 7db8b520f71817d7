/*
 * Fetches the signed-in player's nickname, score and avatar. Each response is parsed into
 * UserInfo, which is kept here and also stored in the shared ApiClient.
 */
package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the signed-in player's nickname, score and avatar.
 */
public class UserInfoRequest extends ApiRequest {
	private UserInfo userInfo;

	public UserInfoRequest() {
		// Names the server call this request makes.
		super("userinfo");
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		userInfo = Parsed.object(response, UserInfo.class);
		ApiClient.getInstance().setUserInfo(userInfo);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
