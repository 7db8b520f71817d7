/*
 * Declares the JSON mapping for T store messages: serialising a CommandRequest and parsing
 * VerifyReceipt or Response bodies.
 */
package com.telvinix.purchase.tstore.helper;

import com.telvinix.purchase.tstore.pdu.CommandRequest;
import com.telvinix.purchase.tstore.pdu.Response;
import com.telvinix.purchase.tstore.pdu.VerifyReceipt;

public interface Converter {
    String toJson(CommandRequest object);

    VerifyReceipt fromJson2VerifyReceipt(String json);

    Response fromJson(String json);
}
