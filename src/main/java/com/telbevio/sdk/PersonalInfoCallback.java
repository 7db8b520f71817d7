package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;

/**
 * Shows the player's name and score in the bottom bar once the server answered.
 */
public class PersonalInfoCallback implements EventListener {
	private final BarBottom bar;

	public PersonalInfoCallback(BarBottom bar) {
		this.bar = bar;
	}

	@Override
	public void onSuccess(Event event) {
		// The event must be a UserInfoRequest, or the cast fails.
		bar.bindUserInfo(((UserInfoRequest) event).getUserInfo());
	}
}
