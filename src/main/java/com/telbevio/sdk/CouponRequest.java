package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for a coupon: one the player was given, by id, or the one a purchase or a redemption
 * gives. Its images come in the given size.
 */
public class CouponRequest extends ApiRequest {
	private CouponData coupon;

	/**
	 * Lets subclasses in the package ask another path; the answer is parsed into the coupon the
	 * same way.
	 */
	CouponRequest(String path) {
		super(path);
	}

	public CouponRequest(int couponId, BannerSize imageSize) {
		this("coupon");
		put("id", couponId);
		imageSize.putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// The whole answer is the coupon, not a field of it.
		coupon = Parsed.object(response, CouponData.class);
	}

	public CouponData getCoupon() {
		return coupon;
	}
}
