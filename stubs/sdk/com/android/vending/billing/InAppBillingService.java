/*
 * Stand-in for the Play Store's in-app billing service (the service behind IInAppBillingService;
 * served by no registry). It answers from the shared store account standin.BillingStore, so it is
 * unpaid until a test's own call sets that store to pay. A test puts it on the device by handing
 * an instance to Robolectric as the binder for the billing service's bind intent; without it the
 * app finds no billing service. Purchases are signed with a key pair made here, whose public half
 * publicKey() gives a test for the app's settings. The purchase screen of a buy intent charges
 * nothing until it is confirmed: confirm() is what it then hands back to the app.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.BillingStore;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String TYPE_INAPP = "inapp";
    private static final String TOKEN_PREFIX = "token:";

    private static final KeyPair KEYS = newKeyPair();

    private final Context mContext;
    private final Map<String, String> mPayloads = new HashMap<String, String>();
    private String mBuying;
    private String mBuyingPackage;

    public InAppBillingService(Context context) {
        mContext = context.getApplicationContext();
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key that verifies this store's purchases, X.509 in Base64. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    /**
     * The confirm of the purchase screen of the last buy intent: the store charges the product and
     * the screen hands back its signed purchase; the screen is cancelled unless the store pays.
     */
    public synchronized Intent confirm() {
        Intent result = new Intent();
        if (!BillingStore.buy(mBuying)) {
            return result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        String data = purchaseJson(mBuyingPackage, mBuying);
        result.putExtra("RESPONSE_CODE", RESULT_OK);
        result.putExtra("INAPP_PURCHASE_DATA", data);
        return result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String purchaseJson(String packageName, String sku) {
        try {
            // No purchaseTime is written, unlike the Play Store's purchase data.
            JSONObject json = new JSONObject();
            json.put("orderId", "order:" + sku);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseState", 0);
            json.put("developerPayload", mPayloads.get(sku));
            json.put("purchaseToken", TOKEN_PREFIX + sku);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") always give BILLING_UNAVAILABLE here, unlike the Play Store,
        // which supports them from version 3.
        return apiVersion >= 3 && TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) {
            return response(RESULT_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String id : ids) {
                BillingStore.Product product = BillingStore.product(id);
                if (product != null) {
                    JSONObject json = new JSONObject();
                    json.put("productId", product.id);
                    json.put("type", TYPE_INAPP);
                    json.put("price", product.price());
                    json.put("price_amount_micros", product.priceMicros);
                    json.put("price_currency_code", product.currency);
                    json.put("title", product.title);
                    json.put("description", product.title);
                    details.add(json.toString());
                }
            }
        } catch (JSONException e) {
            return response(RESULT_ERROR);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * An unknown product is unavailable; an owned one must be consumed first; otherwise the
     * purchase screen opens, and the store charges on its confirm.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        if (BillingStore.product(sku) == null) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (BillingStore.owns(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        mPayloads.put(sku, developerPayload);
        mBuying = sku;
        mBuyingPackage = packageName;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // Type and continuationToken are ignored and no INAPP_CONTINUATION_TOKEN is returned, so
        // every owned product comes on one page, unlike the Play Store, which can page.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String sku : new LinkedHashSet<String>(BillingStore.owned())) {
            String json = purchaseJson(packageName, sku);
            items.add(sku);
            data.add(json);
            signatures.add(sign(json));
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (purchaseToken == null || !purchaseToken.startsWith(TOKEN_PREFIX)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        return BillingStore.consume(purchaseToken.substring(TOKEN_PREFIX.length())) ? RESULT_OK
                : RESULT_ITEM_NOT_OWNED;
    }
}
