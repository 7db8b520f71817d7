/*
 * Stand-in for the Naver app store's answer about a product it does not sell
 * (com.naver.android.appstore.iap; served by no registry).
 */
package com.naver.android.appstore.iap;

public class InvalidProduct {
    private final String mProductCode;

    InvalidProduct(String productCode) {
        mProductCode = productCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getErrorCode() {
        return "NOT_FOUND";
    }

    public String getErrorMessage() {
        return "No product " + mProductCode + " in the store.";
    }
}
