package com.telvinix.purchase.tstore.helper;

import com.telvinix.purchase.tstore.pdu.CommandRequest;

/**
 * Builds the JSON command strings sent to the T store plugin's command request.
 */
public class CommandBuilder {
    /**
     * These are sent as the "method" field of the request.
     */
    public static final String METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
    public static final String METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";

    private final Converter mConverter = ConverterFactory.getConverter();

    /** Asks for every product of the application, with its state for this user. */
    public String requestProductInfo(String appId) {
        // The string is the converter's; JsonConverter gives null when the request cannot be
        // written as JSON.
        return mConverter.toJson(CommandRequest.makeRequest(METHOD_REQUEST_PRODUCT_INFO,
                CommandRequest.Parameter.makeParam(appId)));
    }

    /** Applies an action (such as "subtract_points") to the given products of the application. */
    public String chnageProductProperties(String appId, String action, String... productIds) {
        return mConverter.toJson(CommandRequest.makeRequest(METHOD_CHANGE_PRODUCT_PROPERTIES,
                CommandRequest.Parameter.makeParam(appId, action, productIds)));
    }
}
