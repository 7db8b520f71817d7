package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * Shows the game the server gave, or tells why it could not.
 */
public class GameCallback extends ScreenCallback {
	private final SingleGameActivity activity;

	public GameCallback(SingleGameActivity activity) {
		super(activity, null);
		this.activity = activity;
	}

	@Override
	void show(Event event) {
		// The event must be the GameRequest this callback was handed; other types fail the cast.
		activity.showGame(((GameRequest) event).getGame());
	}
}
