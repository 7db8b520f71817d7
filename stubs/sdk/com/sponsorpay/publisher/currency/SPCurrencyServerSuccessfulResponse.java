/*
 * Stand-in for the Fyber (SponsorPay) SDK's currency server answer
 * (com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse): the coins earned.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
    private final double mDeltaOfCoins;

    public SPCurrencyServerSuccessfulResponse(double deltaOfCoins) {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
