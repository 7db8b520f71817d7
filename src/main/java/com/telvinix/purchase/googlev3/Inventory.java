package com.telvinix.purchase.googlev3;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What one inventory query found: the details of the products asked about and the purchases the
 * user owns, both keyed by sku.
 */
public class Inventory {
	public final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	public final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Collection<SkuDetails> getAllSkus() {
		return mSkuMap.values();
	}

	/**
	 * A second entry with the same sku replaces the first, so each map holds at most one entry per
	 * sku.
	 */
	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
