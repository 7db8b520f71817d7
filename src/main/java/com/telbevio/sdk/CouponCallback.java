package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleRewardActivity;

/**
 * Shows the coupon the server gave, or tells why it could not.
 */
public class CouponCallback extends ScreenCallback {
	private final SingleRewardActivity activity;

	public CouponCallback(SingleRewardActivity activity, LoadingDialog dialog) {
		super(activity, dialog);
		this.activity = activity;
	}

	@Override
	void show(Event event) {
		// The event must be the CouponRequest this callback was handed; any other type fails the
		// cast.
		activity.showCoupon(((CouponRequest) event).getCoupon());
	}
}
