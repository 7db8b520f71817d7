package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarLevel;

/**
 * Asks for the signed-in player's standing and shows it in the level bar.
 */
public class LevelCallback extends UserInfoRequest implements EventListener {
	private final BarLevel bar;

	public LevelCallback(BarLevel bar) {
		this.bar = bar;
		// The request is its own listener, so posting it fills the bar.
		setListener(this);
	}

	@Override
	public void onSuccess(Event event) {
		bar.bindUserInfo(getUserInfo());
	}
}
