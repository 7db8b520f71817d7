/*
 * Stand-in for Fortumo's payment request (com.fortumo.android; served by no registry): the service
 * and its secret, the product name, and whether it can be bought again.
 */
package com.fortumo.android;

public final class PaymentRequest {
    final String serviceId;
    final String inAppSecret;
    final String productName;
    final boolean consumable;

    PaymentRequest(String serviceId, String inAppSecret, String productName, boolean consumable) {
        this.serviceId = serviceId;
        this.inAppSecret = inAppSecret;
        this.productName = productName;
        this.consumable = consumable;
    }
}
