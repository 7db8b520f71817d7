/*
 * Stand-in for the GetJar client's earn and purchase screens: the plain placeholder of
 * standin.OfferScreen. Completing an earn offer gives the amount typed in the currency asked for;
 * buying charges the product to the shared store account standin.BillingStore, so it fails until
 * a test's own call sets that store to pay. Either way what is given becomes a voucher of the
 * client and the screen closes with RESULT_OK and the voucher's intent; a failed purchase and
 * Back close it with nothing.
 */
package com.beltetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import standin.BillingStore;
import standin.OfferScreen;

public class GetjarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String currencyKey = intent.getStringExtra(GetjarClient.EXTRA_CURRENCY_KEY);
        final String productId = intent.getStringExtra(GetjarClient.EXTRA_PRODUCT_ID);
        String text = currencyKey != null ? "Getjar: earn " + currencyKey
                : "Getjar: buy " + intent.getStringExtra(GetjarClient.EXTRA_PRODUCT_NAME) + " ("
                        + intent.getStringExtra(GetjarClient.EXTRA_PRODUCT_DESCRIPTION) + ") for "
                        + intent.getLongExtra(GetjarClient.EXTRA_AMOUNT, 0);
        setContentView(OfferScreen.view(this, text, currencyKey != null, currencyKey != null ? "Complete offer" : "Buy",
                amount -> {
                    if (currencyKey == null && !BillingStore.charge(productId)) {
                        finish();
                        return;
                    }
                    try {
                        JSONObject transaction = new JSONObject();
                        if (currencyKey != null) {
                            transaction.put("transaction_type", "EARN").put(GetjarClient.EXTRA_CURRENCY_KEY, currencyKey)
                                    .put("currency_amount", amount);
                        } else {
                            transaction.put("transaction_type", "PURCHASE_UNMANAGED")
                                    .put(GetjarClient.EXTRA_PRODUCT_ID, productId);
                        }
                        setResult(RESULT_OK, GetjarClient.sCurrent.issueVoucher(transaction));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    finish();
                }));
    }
}
