package com.telbevio.sdk;

/**
 * A screen that shows a coupon.
 */
public interface CouponHost {
}
