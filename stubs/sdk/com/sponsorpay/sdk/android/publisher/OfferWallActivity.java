/*
 * Stand-in for the SponsorPay SDK's offer wall screen: the plain placeholder of standin.OfferScreen.
 * On the currency wall the completed offer credits the amount typed; on the unlock wall it
 * unlocks the item. Either way the screen then closes with RESULT_OK; Back closes it with nothing
 * earned.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;

import standin.OfferScreen;

public class OfferWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String account = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_ACCOUNT);
        final String itemId = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_ITEM_ID);
        String text = itemId == null ? "SponsorPay offer wall: coins for " + account
                : "SponsorPay offer wall: unlock " + getIntent().getStringExtra(SponsorPayPublisher.EXTRA_ITEM_NAME);
        setContentView(OfferScreen.view(this, text, itemId == null, "Complete offer", coins -> {
            if (itemId == null) {
                SponsorPayPublisher.credit(account, coins);
            } else {
                SponsorPayPublisher.unlock(account, itemId);
            }
            setResult(RESULT_OK);
            finish();
        }));
    }
}
