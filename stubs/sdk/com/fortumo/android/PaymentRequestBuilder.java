/*
 * Stand-in for Fortumo's payment request builder (com.fortumo.android; served by no registry).
 */
package com.fortumo.android;

/**
 * Carries only the service with its secret, the product name and whether the product is
 * consumable, without other settings of Fortumo's builder such as the display string.
 */
public class PaymentRequestBuilder {
    private String mServiceId;
    private String mInAppSecret;
    private String mProductName;
    private boolean mConsumable;

    public PaymentRequestBuilder setService(String serviceId, String inAppSecret) {
        mServiceId = serviceId;
        mInAppSecret = inAppSecret;
        return this;
    }

    public PaymentRequestBuilder setConsumable(boolean consumable) {
        mConsumable = consumable;
        return this;
    }

    public PaymentRequestBuilder setProductName(String productName) {
        mProductName = productName;
        return this;
    }

    public PaymentRequest build() {
        return new PaymentRequest(mServiceId, mInAppSecret, mProductName, mConsumable);
    }
}
