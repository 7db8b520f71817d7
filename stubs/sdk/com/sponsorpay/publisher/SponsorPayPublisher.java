/*
 * Stand-in for the Fyber (SponsorPay) publisher SDK (com.sponsorpay.publisher.SponsorPayPublisher).
 * Once SponsorPay is started, a rewarded video is always available: the request hands the
 * listener the intent of a plain placeholder video screen, and the currency listener given with
 * the request hears the reward when the video is watched to its end.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.publisher.mbe.VideoActivity;

public final class SponsorPayPublisher {
    private SponsorPayPublisher() {
    }

    public static boolean getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener) {
        return getIntentForMBEActivity(activity, listener, null);
    }

    public static boolean getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener,
            SPCurrencyServerListener currencyListener) {
        if (!SponsorPay.isStarted()) {
            throw new IllegalStateException("SponsorPay has not been started");
        }
        SPBrandEngageClient.INSTANCE.setCurrencyListener(currencyListener);
        // Answered before returning here; the Fyber SDK answers after querying its server.
        listener.onSPBrandEngageOffersAvailable(new Intent(activity, VideoActivity.class));
        return true;
    }
}
