/*
 * Parses one inbox entry's JSON text into five fixed string fields; the item, purchase and payment
 * ids are read back through getters when a purchase is confirmed, and the item name is only shown
 * by dump.
 */
package com.telvinix.purchase.samsung;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the account's purchase inbox: the item, its type ("00" consumable, "01"
 * non-consumable, "02" subscription) and the purchase it came from.
 */
public class InBoxVO {
	private final String mItemId;
	private final String mItemName;
	private final String mType;
	private final String mPurchaseId;
	private final String mPaymentId;

	/**
	 * Text that is not a JSON object throws JSONException out to readInbox, which fails the whole
	 * task; a missing key gives an empty string, which verifyPurchaseResult skips when matching
	 * purchase ids.
	 */
	public InBoxVO(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		mItemId = object.optString("mItemId");
		mItemName = object.optString("mItemName");
		mType = object.optString("mType");
		mPurchaseId = object.optString("mPurchaseId");
		mPaymentId = object.optString("mPaymentId");
	}

	public String getItemId() {
		return mItemId;
	}

	public String getType() {
		return mType;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}

	public String getPaymentId() {
		return mPaymentId;
	}

	public String dump() {
		return "ItemId: " + mItemId + ", ItemName: " + mItemName + ", Type: " + mType
				+ ", PurchaseId: " + mPurchaseId + ", PaymentId: " + mPaymentId;
	}
}
