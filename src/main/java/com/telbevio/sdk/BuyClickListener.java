/*
 * Opens a confirmation dialog before a purchase of the shown offer.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Asks the player to confirm buying the offer shown.
 */
public class BuyClickListener implements View.OnClickListener {
	private final SingleOfferActivity activity;

	public BuyClickListener(SingleOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Title and message are looked up by resource name; only the positive choice reaches
		// BuyConfirmListener, which starts the purchase.
		SdkUtils.ResourceUtils.showConfirmation(activity,
				SdkUtils.ResourceUtils.getString(activity, "confirmation_title"),
				SdkUtils.ResourceUtils.getString(activity, "confirmation_buy_offer"),
				new BuyConfirmListener(activity));
	}
}
