/*
 * Stand-in for Amazon's answer to a purchase request (com.amazon.inapp.purchasing; served by no
 * registry).
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL, INVALID_SKU, FAILED, ALREADY_ENTITLED
    }

    private final String mRequestId;
    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;

    PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
        mRequestId = requestId;
        mStatus = status;
        mReceipt = receipt;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return mStatus;
    }

    /** The receipt of a successful purchase, else null. */
    public Receipt getReceipt() {
        return mReceipt;
    }
}
