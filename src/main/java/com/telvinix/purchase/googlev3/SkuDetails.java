package com.telvinix.purchase.googlev3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product: title, description, the formatted price and the price amount in
 * millionths of the currency unit, as text.
 */
public class SkuDetails {
	private final String mItemType;
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final String mPriceAmount;
	private final String mPriceCurrencyCode;
	private final String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject json = new JSONObject(jsonSkuDetails);
		// Every field falls back to the empty string when missing, so no getter returns null; only
		// malformed JSON throws.
		mSku = json.optString("productId");
		mTitle = json.optString("title");
		mDescription = json.optString("description");
		mPrice = json.optString("price");
		// Kept as the text the store sent, in millionths of the currency unit, so 1990000 means
		// 1.99; empty when the field is absent.
		mPriceAmount = json.optString("price_amount_micros");
		mPriceCurrencyCode = json.optString("price_currency_code");
	}

	/** A copy of other details, for the helpers that extend this family. */
	protected SkuDetails(SkuDetails other) {
		mItemType = other.mItemType;
		mJson = other.mJson;
		mSku = other.mSku;
		mTitle = other.mTitle;
		mDescription = other.mDescription;
		mPrice = other.mPrice;
		mPriceAmount = other.mPriceAmount;
		mPriceCurrencyCode = other.mPriceCurrencyCode;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceAmount() {
		return mPriceAmount;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
