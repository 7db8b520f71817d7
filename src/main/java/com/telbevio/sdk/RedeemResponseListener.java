package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;

/**
 * Hands the flyer the coupon a redemption gave, or its failure, by the flyer's message codes.
 */
public class RedeemResponseListener implements EventListener {
	/**
	 * Codes the flyer's handler tells apart; PENDING is not sent from here.
	 */
	static final int REDEEMED = 17;
	static final int PENDING = 18;
	static final int FAILED = -1;

	final Flyer.MessageHandler handler;

	public RedeemResponseListener(Flyer.MessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(Event event) {
		handler.obtainMessage(REDEEMED, ((CouponRequest) event).getCoupon()).sendToTarget();
	}

	@Override
	public void onError(Event event) {
		// On failure the message object is the event itself, not a coupon.
		handler.obtainMessage(FAILED, event).sendToTarget();
	}
}
