/*
 * Starts LeaderboardActivity when a screen's top menu button is clicked.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the leaderboard from a screen's top menu.
 */
public class LeaderboardClickListener2 implements View.OnClickListener {
	private final TopMenu menu;

	public LeaderboardClickListener2(TopMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		// The menu view's own context is used, so the launch comes from whichever screen shows the
		// menu.
		Context context = menu.getContext();
		context.startActivity(new Intent(context, LeaderboardActivity.class));
	}
}
