/*
 * Stand-in for the SponsorPay SDK's virtual currency server response
 * (com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse).
 */
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public class CurrencyServerAbstractResponse extends AbstractResponse {
    public CurrencyServerAbstractResponse(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
