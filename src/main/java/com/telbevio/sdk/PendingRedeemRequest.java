package com.telbevio.sdk;

/**
 * Asks after a pending redemption of a coupon handed in; the answer is the coupon once redeemed.
 */
public class PendingRedeemRequest extends CouponRequest {

	public PendingRedeemRequest(int pendingId) {
		super("redeem/pending");
		// The id from the hand-in names the redemption to check.
		put("pending", pendingId);
	}
}
