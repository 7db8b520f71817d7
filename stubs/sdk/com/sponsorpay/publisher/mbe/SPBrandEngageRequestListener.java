/*
 * Stand-in for the Fyber (SponsorPay) SDK's rewarded video request listener
 * (com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener).
 */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent intent);

    void onSPBrandEngageOffersNotAvailable();

    void onSPBrandEngageError(String error);
}
