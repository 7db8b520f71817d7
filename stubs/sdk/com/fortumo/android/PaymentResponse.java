/*
 * Stand-in for Fortumo's payment response (com.fortumo.android; served by no registry): the
 * product the payment was for.
 */
package com.fortumo.android;

public final class PaymentResponse {
    private final String mProductName;

    PaymentResponse(String productName) {
        mProductName = productName;
    }

    public String getProductName() {
        return mProductName;
    }
}
