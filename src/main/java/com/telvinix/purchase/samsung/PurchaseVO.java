package com.telvinix.purchase.samsung;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result object of a Samsung payment screen: which item was bought, under which purchase and
 * payment ids. Text that is not JSON leaves every field empty.
 */
public class PurchaseVO {
	private String mItemId = "";
	private String mPurchaseId = "";
	private String mPaymentId = "";

	/**
	 * Either failure keeps the empty defaults set above, and optString gives "" for a missing key,
	 * so the getters never return null.
	 */
	public PurchaseVO(String json) {
		try {
			JSONObject object = new JSONObject(json);
			mItemId = object.optString("mItemId");
			mPurchaseId = object.optString("mPurchaseId");
			mPaymentId = object.optString("mPaymentId");
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		}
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
