package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;

/**
 * Hands the flyer the id of the redemption pending for a coupon handed in, or the failure.
 */
public class CouponSubmitListener extends RedeemResponseListener {

	public CouponSubmitListener(Flyer.MessageHandler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(Event event) {
		// The answer must hold an integer pending, which goes to the flyer's handler as arg1 of a
		// PENDING message.
		int pending = ((ApiRequest) event).getResponse().get("pending").getAsInt();
		handler.obtainMessage(PENDING, pending, 0).sendToTarget();
	}
}
