/*
 * Stand-in for the SponsorPay SDK's currency listener
 * (com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener).
 */
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);

    void onSPCurrencyServerError(CurrencyServerAbstractResponse response);
}
