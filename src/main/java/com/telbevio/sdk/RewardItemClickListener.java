/*
 * Starts the single-offer screen for the reward that was picked, passing the reward's id as the
 * OFFER_ID extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Opens the offer of the reward picked from the list.
 */
public class RewardItemClickListener implements AdapterView.OnItemClickListener {
	private final RewardsActivity activity;

	public RewardItemClickListener(RewardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Group header rows share the list with the rewards. A picked header fails this test and
		// is ignored, so only reward rows open an offer.
		if (item instanceof RewardsRequest.Reward) {
			activity.startActivity(new Intent(activity, SingleOfferActivity.class)
					.putExtra("OFFER_ID", ((RewardsRequest.Reward) item).id));
		}
	}
}
