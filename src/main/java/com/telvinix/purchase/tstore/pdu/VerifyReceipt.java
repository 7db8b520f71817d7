package com.telvinix.purchase.tstore.pdu;

/**
 * The answer to a receipt verification. The game reads none of its fields.
 */
public class VerifyReceipt {
}
