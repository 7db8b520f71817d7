/*
 * Stand-in for SK planet's T store in-app purchase plugin (com.skplanet.dodo; served by no
 * registry). It answers from the shared store account standin.BillingStore, so it is unpaid until
 * a test's own call sets that store to pay: a payment is then charged, otherwise it is cancelled.
 * Commands are the JSON the game builds: "request_product_info" lists the store's products, each
 * consumable with the units owned as its validity; "change_product_properties" with the action
 * "subtract_points" takes one unit of each product back. Each request gets an id at once and its
 * answer later, on a worker thread, as the plugin's callbacks come.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BillingStore;

public class IapPlugin {
    private static final String OK = "0000";
    private static final String FAILED = "9999";

    public interface RequestCallback {
        void onError(String id, String code, String msg);

        void onResponse(IapResponse response);
    }

    private final String mMode;

    private IapPlugin(String mode) {
        mMode = mode;
    }

    /** mode is "development" or "release"; both answer from the same store account. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public Bundle sendCommandRequest(final String command, final RequestCallback callback) {
        return answer(new Answer() {
            @Override
            public JSONObject result() throws JSONException {
                JSONObject request = new JSONObject(command);
                JSONObject param = request.getJSONObject("param");
                String method = request.getString("method");
                if ("request_product_info".equals(method)) {
                    return productInfo();
                }
                if ("change_product_properties".equals(method)
                        && "subtract_points".equals(param.optString("action"))) {
                    JSONArray ids = param.getJSONArray("product_id");
                    for (int i = 0; i < ids.length(); i++) {
                        if (!BillingStore.consume(ids.getString(i))) {
                            return null;
                        }
                    }
                    return resultOf(OK);
                }
                return null;
            }
        }, callback);
    }

    /** params is "key=value&..." with at least product_id. */
    public Bundle sendPaymentRequest(final String params, final RequestCallback callback) {
        return answer(new Answer() {
            @Override
            public JSONObject result() throws JSONException {
                String productId = null;
                for (String pair : params.split("&")) {
                    if (pair.startsWith("product_id=")) {
                        productId = pair.substring("product_id=".length());
                    }
                }
                if (productId == null || !BillingStore.buy(productId)) {
                    return null;
                }
                JSONObject result = resultOf(OK);
                result.put("txid", "tx:" + productId + ":" + BillingStore.owned().size());
                result.put("product", new JSONArray().put(product(BillingStore.product(productId))));
                return result;
            }
        }, callback);
    }

    private static JSONObject resultOf(String code) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", "");
        return result;
    }

    private static JSONObject productInfo() throws JSONException {
        JSONArray products = new JSONArray();
        for (BillingStore.Product product : BillingStore.products()) {
            products.put(product(product));
        }
        JSONObject result = resultOf(OK);
        result.put("product", products);
        return result;
    }

    private static JSONObject product(BillingStore.Product product) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", product.id);
        json.put("name", product.title);
        json.put("type", "item");
        json.put("kind", "consumable");
        json.put("validity", Collections.frequency(BillingStore.owned(), product.id));
        json.put("price", product.priceMicros / 1000000.0);
        json.put("purchasability", true);
        return json;
    }

    private interface Answer {
        /** The "result" object of a successful answer, or null when the request fails. */
        JSONObject result() throws JSONException;
    }

    private Bundle answer(final Answer answer, final RequestCallback callback) {
        final String id = UUID.randomUUID().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = answer.result();
                    if (result == null) {
                        callback.onError(id, FAILED, "request refused (" + mMode + ")");
                    } else {
                        callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
                    }
                } catch (JSONException e) {
                    callback.onError(id, FAILED, e.getMessage());
                }
            }
        }, "IapPlugin").start();
        Bundle request = new Bundle();
        request.putString("req.id", id);
        return request;
    }
}
