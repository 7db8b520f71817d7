/*
 * Stand-in for the Fyber (SponsorPay) SDK's currency listener
 * (com.sponsorpay.publisher.currency.SPCurrencyServerListener).
 */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
}
