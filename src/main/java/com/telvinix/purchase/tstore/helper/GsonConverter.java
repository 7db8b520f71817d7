/*
 * Implements Converter with one Gson instance per converter, reused for every call; each method
 * maps between JSON text and a CommandRequest, VerifyReceipt or Response through Gson's reflection
 * on that class.
 */
package com.telvinix.purchase.tstore.helper;

import com.google.gson.Gson;
import com.telvinix.purchase.tstore.pdu.CommandRequest;
import com.telvinix.purchase.tstore.pdu.Response;
import com.telvinix.purchase.tstore.pdu.VerifyReceipt;

public class GsonConverter implements Converter {
    private final Gson mGson;

    public GsonConverter() {
        mGson = new Gson();
    }

    @Override
    public String toJson(CommandRequest object) {
        return mGson.toJson(object);
    }

    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        return mGson.fromJson(json, VerifyReceipt.class);
    }

    @Override
    public Response fromJson(String json) {
        return mGson.fromJson(json, Response.class);
    }
}
