package com.telvinix.purchase.googlev3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its signed JSON, the signature over it, and the
 * sku and token read from that JSON.
 */
public class Purchase {
	private final String mItemType;
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// A missing productId gives an empty sku rather than an exception; only malformed JSON
		// throws.
		mSku = json.optString("productId");
		// Reads "token" first and falls back to "purchaseToken"; with neither key the token is the
		// empty string, never null.
		mToken = json.optString("token", json.optString("purchaseToken"));
	}

	/** A copy of another purchase, for the helpers that extend this family. */
	protected Purchase(Purchase other) {
		mItemType = other.mItemType;
		mSku = other.mSku;
		mToken = other.mToken;
		mOriginalJson = other.mOriginalJson;
		mSignature = other.mSignature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
