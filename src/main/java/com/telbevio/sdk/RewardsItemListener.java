package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * A group's "more" button: the list shows that group alone (the button's tag names it).
 */
public class RewardsItemListener implements View.OnClickListener {
	private final RewardsActivity activity;

	public RewardsItemListener(RewardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// RewardsAdapter set the tag to the group's id; a view without a tag gives null.
		RewardsActivity.requestRewardsFor(activity, (Integer) view.getTag());
	}
}
