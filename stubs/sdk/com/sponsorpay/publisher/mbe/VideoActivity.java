/*
 * Stand-in for the Fyber (SponsorPay) SDK's rewarded video screen: the plain placeholder of
 * standin.OfferScreen. Watching it to the end rewards the coins typed and closes it with
 * RESULT_OK; Back closes it with nothing earned.
 */
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.os.Bundle;

import standin.OfferScreen;

public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OfferScreen.view(this, "Fyber rewarded video", true, "Watch to the end", coins -> {
            SPBrandEngageClient.INSTANCE.reward(this, coins);
            setResult(RESULT_OK);
            finish();
        }));
    }
}
