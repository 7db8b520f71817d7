/*
 * Stand-in for the SponsorPay SDK's server response (com.sponsorpay.sdk.android.publisher.AbstractResponse):
 * an error code and message.
 */
package com.sponsorpay.sdk.android.publisher;

public class AbstractResponse {
    private final String mErrorCode;
    private final String mErrorMessage;

    public AbstractResponse(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
