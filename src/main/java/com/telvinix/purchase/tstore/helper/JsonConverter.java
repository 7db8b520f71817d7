/*
 * Turns a CommandRequest into the plugin's JSON command text and parses the plugin's JSON answer
 * into Response objects with org.json. A JSONException in any of the three conversions returns
 * null instead of throwing.
 */
package com.telvinix.purchase.tstore.helper;

import com.telvinix.purchase.tstore.pdu.CommandRequest;
import com.telvinix.purchase.tstore.pdu.Response;
import com.telvinix.purchase.tstore.pdu.VerifyReceipt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same conversions as GsonConverter, with the platform's org.json. Text that does not parse
 * gives null.
 */
public class JsonConverter implements Converter {

    @Override
    public String toJson(CommandRequest object) {
        try {
            JSONObject param = new JSONObject();
            param.put("appid", object.param.appid);
            // The action key is written only when set, so a command without an action carries no
            // such key rather than a JSON null.
            if (object.param.action != null) {
                param.put("action", object.param.action);
            }
            param.put("product_id", new JSONArray(object.param.product_id));
            JSONObject request = new JSONObject();
            request.put("method", object.method);
            request.put("param", param);
            return request.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        try {
            // The text is parsed only to check that it is JSON; VerifyReceipt has no fields to
            // fill, so an empty one comes back.
            new JSONObject(json);
            return new VerifyReceipt();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Response fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Response response = new Response();
            // A missing or non-object "result" leaves response.result null, so callers must check
            // it before reading the code.
            JSONObject result = object.optJSONObject("result");
            if (result != null) {
                response.result = new Response.Result();
                // optString with a null fallback keeps absent strings null instead of turning them
                // into empty text.
                response.result.code = result.optString("code", null);
                response.result.message = result.optString("message", null);
                JSONArray products = result.optJSONArray("product");
                // Whenever result exists its product list is non-null, and it stays empty when
                // "product" is missing or not an array, which is why the loop tests products for
                // null.
                response.result.product = new ArrayList<Response.Product>();
                for (int i = 0; products != null && i < products.length(); i++) {
                    response.result.product.add(product(products.getJSONObject(i)));
                }
            }
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Response.Product product(JSONObject json) {
        Response.Product product = new Response.Product();
        product.id = json.optString("id", null);
        product.name = json.optString("name", null);
        product.type = json.optString("type", null);
        product.kind = json.optString("kind", null);
        product.startDate = json.optString("startDate", null);
        product.endDate = json.optString("endDate", null);
        // A missing validity gives 0, price 0 and purchasability false, while status keeps
        // whatever JSON value it holds, or null when absent.
        product.validity = json.optInt("validity");
        product.price = json.optDouble("price", 0);
        product.purchasability = json.optBoolean("purchasability");
        product.status = json.opt("status");
        return product;
    }
}
