package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;

/**
 * Hands the flyer the coupon of a pending redemption, once redeemed, or the failure.
 */
public class PendingRedeemListener extends RedeemResponseListener {

	public PendingRedeemListener(Flyer.MessageHandler handler) {
		// All handling is RedeemResponseListener's; this type names the pending case.
		super(handler);
	}
}
