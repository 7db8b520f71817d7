package com.telbevio.sdk;

import android.content.DialogInterface;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * The player confirmed the purchase: it is sent, and no longer asked for.
 */
public class BuyConfirmListener implements DialogInterface.OnClickListener {
	private final SingleOfferActivity activity;

	public BuyConfirmListener(SingleOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pending buy is cleared before the purchase starts, so it is not asked for again.
		SingleOfferActivity.clearBuyRequest(activity, false);
		SingleOfferActivity.startPurchase(activity);
	}
}
