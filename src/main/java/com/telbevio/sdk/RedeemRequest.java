package com.telbevio.sdk;

/**
 * Redeems a flyer's coupon, for the signed-in player or, for a guest, sent to the mail given as
 * the name; the answer is the coupon redeemed.
 */
public class RedeemRequest extends CouponRequest {

	public RedeemRequest(int couponId, boolean authorized) {
		super("redeem");
		put("coupon", couponId);
		// False means a guest; then the name must hold the mail the coupon is sent to.
		put("authorized", authorized);
	}

	public void setName(String name) {
		put("name", name);
	}

	public void setExtraText(String text) {
		put("extraText", text);
	}
}
