package com.telbevio.sdk;

import com.telbevio.sdk.activity.LeaderboardActivity;

/**
 * Fills the leaderboard with the rows the server gave, or tells why it could not.
 */
public class LeaderboardCallback implements EventListener {
	private final LeaderboardActivity activity;

	public LeaderboardCallback(LeaderboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Event event) {
		// The spinner closes whatever the outcome.
		LeaderboardActivity.getProgressDialog(activity).dismiss();
		if (event.isSuccessful()) {
			// Only a PagedRequest may carry this listener; its rows replace the old ones.
			LeaderboardActivity.getAdapter(activity).setRows(((PagedRequest) event).getRows());
		} else {
			ResourceUtils.ResourceLookup.createErrorDialog(activity, event).show();
		}
	}
}
