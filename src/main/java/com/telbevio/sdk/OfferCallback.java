package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Shows the offer the server gave, or tells why it could not.
 */
public class OfferCallback extends ScreenCallback {
	private final SingleOfferActivity activity;

	public OfferCallback(SingleOfferActivity activity, LoadingDialog dialog) {
		super(activity, dialog);
		this.activity = activity;
	}

	@Override
	void show(Event event) {
		// Reached only for an OfferRequest; any other event fails the cast.
		activity.showOffer(((OfferRequest) event).getOffer());
	}
}
