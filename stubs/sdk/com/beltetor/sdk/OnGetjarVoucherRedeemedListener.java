/*
 * Stand-in for the GetJar client's voucher listener (com.beltetor.sdk.OnGetjarVoucherRedeemedListener).
 */
package com.beltetor.sdk;

public interface OnGetjarVoucherRedeemedListener {
    void onVoucherRedeemed(int statusCode, GetjarVoucherRedeemedResult result);
}
