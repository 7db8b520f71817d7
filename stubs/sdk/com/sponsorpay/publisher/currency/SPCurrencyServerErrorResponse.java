/*
 * Stand-in for the Fyber (SponsorPay) SDK's currency server error
 * (com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse).
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
    private final String mErrorMessage;

    public SPCurrencyServerErrorResponse(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
