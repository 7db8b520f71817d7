/*
 * Stand-in for the GetJar client's redeemed voucher (com.beltetor.sdk.GetjarVoucherRedeemedResult):
 * the transaction, as a JSON object in text.
 */
package com.beltetor.sdk;

public class GetjarVoucherRedeemedResult {
    private final String mSignedTransactionData;

    public GetjarVoucherRedeemedResult(String signedTransactionData) {
        mSignedTransactionData = signedTransactionData;
    }

    public String getSignedTransactionData() {
        return mSignedTransactionData;
    }
}
