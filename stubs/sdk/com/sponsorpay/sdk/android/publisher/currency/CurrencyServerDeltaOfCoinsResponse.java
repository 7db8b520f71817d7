/*
 * Stand-in for the SponsorPay SDK's answer of the virtual currency server
 * (com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse): the coins
 * earned since the last request.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
    private final double mDeltaOfCoins;

    public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
        super(null, null);
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
