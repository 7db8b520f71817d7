package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * Fills the rewards list with the groups the server gave, or tells why it could not.
 */
public class RewardsCallback extends ScreenCallback {
	private final RewardsActivity activity;

	public RewardsCallback(RewardsActivity activity) {
		// The base closes this dialog and shows an error dialog on failure; show runs only on
		// success.
		super(activity, RewardsActivity.getProgressDialog(activity));
		this.activity = activity;
	}

	@Override
	void show(Event event) {
		// The adapter's rows are replaced by the new groups.
		RewardsActivity.getRewardsAdapter(activity).setGroups(((RewardsRequest) event).getGroups());
	}
}
