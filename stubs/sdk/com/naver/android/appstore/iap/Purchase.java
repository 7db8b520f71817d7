/*
 * Stand-in for the Naver app store's purchase (com.naver.android.appstore.iap; served by no
 * registry): the purchase JSON and the product code it names.
 */
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mJson;
    private final String mProductCode;

    private Purchase(String json, String productCode) {
        mJson = json;
        mProductCode = productCode;
    }

    static Purchase of(String productCode, String developerPayload) {
        try {
            JSONObject json = new JSONObject();
            json.put("productCode", productCode);
            json.put("purchaseType", "APPROVED");
            json.put("developerPayload", developerPayload);
            return new Purchase(json.toString(), productCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a purchase from its JSON; the key is the app's store key, kept by the caller. */
    public static Purchase parseFromJson(String json, String key) throws NIAPHelperException {
        try {
            return new Purchase(json, new JSONObject(json).getString("productCode"));
        } catch (JSONException e) {
            throw new NIAPHelperException("Bad purchase JSON", e);
        }
    }

    public String getProductCode() {
        return mProductCode;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
