package com.telbevio.sdk;

/**
 * Buys an offer with the player's points; the answer is the coupon bought.
 */
public class PurchaseRequest extends CouponRequest {

	public PurchaseRequest(int offerId) {
		super("purchase");
		// The id of the offer to buy, sent with the purchase call.
		put("offer", offerId);
	}
}
