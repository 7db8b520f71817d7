/*
 * Stand-in for the Naver app store's in-app purchase error kinds
 * (com.naver.android.appstore.iap; served by no registry).
 */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE(100, "The Naver app store must be installed or updated."),
    PRODUCT_NOT_OWNED(200, "The product is not owned.");

    private final int mErrorCode;
    private final String mErrorDetails;

    NIAPHelperErrorType(int errorCode, String errorDetails) {
        mErrorCode = errorCode;
        mErrorDetails = errorDetails;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }
}
