/*
 * Starts LeaderboardActivity when the top menu's leaderboard button is clicked. It uses the
 * context the fragment hands out.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Opens the leaderboard from the top menu.
 */
public class LeaderboardClickListener implements View.OnClickListener {
	private final TopMenuFragment fragment;

	public LeaderboardClickListener(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// The context is looked up at click time, not when the listener is made.
		Context context = TopMenuFragment.getActivityContext(fragment);
		context.startActivity(new Intent(context, LeaderboardActivity.class));
	}
}
