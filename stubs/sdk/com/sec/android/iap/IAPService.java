/*
 * Stand-in for the service and the payment screen of the Samsung in-app purchase package
 * (com.sec.android.iap; served by no registry). It answers from the shared store account
 * standin.BillingStore, so it is unpaid until a test's own call sets that store to pay. A test puts
 * it on the device by handing an instance to Robolectric as the binder for the package's service
 * (and installing the package); paymentResult(request) is what the payment screen started with
 * that request hands back to the app. Every owned unit is a non-consumable ("01") inbox entry.
 */
package com.sec.android.iap;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import standin.BillingStore;

public class IAPService extends IAPConnector.Stub {
    private static final int STATUS_OK = 0;
    private static final int STATUS_CANCELED = 1;
    private static final int STATUS_ERROR = -1002;

    @Override
    public Bundle init(int mode) {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", STATUS_OK);
        return result;
    }

    private static String entry(String itemId, int unit) throws JSONException {
        BillingStore.Product product = BillingStore.product(itemId);
        JSONObject json = new JSONObject();
        json.put("mItemId", itemId);
        json.put("mItemName", product == null ? itemId : product.title);
        json.put("mType", "01");
        json.put("mPurchaseId", "purchase:" + itemId + ":" + unit);
        json.put("mPaymentId", "payment:" + itemId + ":" + unit);
        return json.toString();
    }

    /** Entries startNum..endNum (from 1) of the account's purchases, oldest first. */
    @Override
    public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum,
            String startDate, String endDate) {
        Bundle result = new Bundle();
        ArrayList<String> list = new ArrayList<String>();
        List<String> owned = BillingStore.owned();
        try {
            for (int i = Math.max(startNum, 1); i <= Math.min(endNum, owned.size()); i++) {
                String itemId = owned.get(i - 1);
                list.add(entry(itemId, Collections.frequency(owned.subList(0, i - 1), itemId)));
            }
        } catch (JSONException e) {
            result.putInt("STATUS_CODE", STATUS_ERROR);
            result.putString("ERROR_STRING", e.getMessage());
            return result;
        }
        result.putInt("STATUS_CODE", STATUS_OK);
        result.putStringArrayList("RESULT_LIST", list);
        return result;
    }

    /**
     * The payment screen's answer to a purchase request (extras THIRD_PARTY_NAME, ITEM_ID): the
     * store charges the item and returns its purchase, or the payment is cancelled.
     */
    public Intent paymentResult(Intent request) {
        String itemId = request.getStringExtra("ITEM_ID");
        Intent result = new Intent();
        result.putExtra("THIRD_PARTY_NAME", request.getStringExtra("THIRD_PARTY_NAME"));
        result.putExtra("ITEM_ID", itemId);
        if (!BillingStore.buy(itemId)) {
            result.putExtra("STATUS_CODE", STATUS_CANCELED);
            result.putExtra("ERROR_STRING", "Payment was cancelled.");
            return result;
        }
        try {
            List<String> owned = BillingStore.owned();
            int unit = Collections.frequency(owned.subList(0, owned.size() - 1), itemId);
            result.putExtra("STATUS_CODE", STATUS_OK);
            result.putExtra("RESULT_OBJECT", entry(itemId, unit));
        } catch (JSONException e) {
            result.putExtra("STATUS_CODE", STATUS_ERROR);
            result.putExtra("ERROR_STRING", e.getMessage());
        }
        return result;
    }
}
