/*
 * Closes the loading dialog once the purchase answers. On success it fills the bought-offer view
 * with the coupon and shows it; on failure it hands the error text to the screen's handler as
 * message 9.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.ui.OfferBought;

/**
 * Shows the coupon bought, or the server's reason for refusing the purchase.
 */
public class PurchaseCallback implements EventListener {
	private final SingleOfferActivity activity;
	private final LoadingDialog dialog;

	public PurchaseCallback(SingleOfferActivity activity, LoadingDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onEvent(Event event) {
		// The dialog is dismissed first, so it closes whether the purchase worked or not.
		dialog.dismiss();
		if (event.isSuccessful()) {
			OfferBought bought = SingleOfferActivity.getBoughtView(activity);
			bought.setCode(((PurchaseRequest) event).getCoupon());
			bought.show();
		} else {
			SingleOfferActivity.getHandler(activity).obtainMessage(9, event.getError()).sendToTarget();
		}
	}
}
