package com.telvinix.purchase.samsung;

/**
 * A purchase the store confirmed: the item bought and the purchase and payment ids it holds.
 */
public class VerificationVO {
	private final String mItemId;
	private final String mPurchaseId;
	private final String mPaymentId;

	/**
	 * Built by the helper from the matching inbox entry, so the ids are the store's, not the
	 * payment screen's.
	 */
	VerificationVO(InBoxVO entry) {
		mItemId = entry.getItemId();
		mPurchaseId = entry.getPurchaseId();
		mPaymentId = entry.getPaymentId();
	}

	public String getItemId() {
		return mItemId;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}

	public String getPaymentId() {
		return mPaymentId;
	}
}
