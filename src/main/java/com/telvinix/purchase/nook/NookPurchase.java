/*
 * Sells through one shared provider instance. init builds the billing helper, and a successful
 * setup queries the inventory. Each successful query replaces the owned purchases and reports
 * owned skus and known prices to the base provider. unlock starts a purchase flow whose result
 * arrives through handleActivityResult.
 */
package com.telvinix.purchase.nook;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.purchase.googlev3.IabHelper;
import com.telvinix.purchase.googlev3.IabResult;
import com.telvinix.purchase.googlev3.Inventory;
import com.telvinix.purchase.googlev3.Purchase;
import com.telvinix.purchase.googlev3.SkuDetails;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The "Nook" provider. No Nook store interface is named anywhere in the game, so it sells through
 * the in-app billing helper the other stores use, with the app's public key: owned items are what
 * the last inventory query found plus what was bought since, and product details are reported as
 * the inventory brings them.
 */
public final class NookPurchase extends AndroidPurchase {

	/**
	 * The only instance; the constructor is private.
	 */
	public static final NookPurchase instance = new NookPurchase();

	private static final String TAG = "TelvinixNookPurchase";
	private static final String PARAMETER_PUBLIC_KEY = "public_key";
	/**
	 * Request code given to the purchase flow; the activity result carrying it must be passed in
	 * through handleActivityResult.
	 */
	private static final int RC_REQUEST = 12381;

	private IabHelper mHelper;
	/**
	 * Last inventory a query returned successfully; while it is null, no prices are reported.
	 */
	private Inventory mInventory;
	/**
	 * Owned purchases by sku. Each successful query rebuilds them and each successful purchase
	 * adds to them. An item is taken out while it is being consumed.
	 */
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A failed query keeps the previous inventory and owned items.
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}
			mInventory = inventory;
			// Cleared before copying so that items no longer owned stop counting in isPurchased.
			mPurchases.clear();
			mPurchases.putAll(inventory.mPurchaseMap);
			for (String sku : mPurchases.keySet()) {
				onAlreadyPurchased(sku);
			}
			for (SkuDetails details : inventory.getAllSkus()) {
				reportDetails(details.getSku());
			}
		}
	};

	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isSuccess()) {
				mPurchases.put(purchase.getSku(), purchase);
				onSuccessfull(purchase.getSku());
			} else {
				// Failure reports the sku remembered by unlock; a user cancel maps to the cancel
				// code, every other failure to the default code.
				onFail(mPendingSku, result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
						? CANCEL_ERROR_CODE : DEFAULT_ERROR_CODE);
			}
		}
	};

	/**
	 * Sku of the latest flow started by unlock; a second unlock before the first finishes
	 * overwrites it.
	 */
	private String mPendingSku;

	private NookPurchase() {
	}

	/**
	 * Reports a price from the last inventory; a sku it has no details for is skipped without a
	 * report.
	 */
	private void reportDetails(String sku) {
		SkuDetails details = mInventory == null ? null : mInventory.getSkuDetails(sku);
		if (details != null) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("purchaseId", sku);
			info.put("price", details.getPrice());
			responseProductInfo(sku, info);
		}
	}

	@Override
	protected void init(Map<String, String> parameters) {
		// The public key comes from the public_key parameter; the first inventory query runs only
		// once setup succeeds.
		mHelper = new IabHelper(sActivity, findParameter(parameters, PARAMETER_PUBLIC_KEY));
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					refreshPurchasesInfo();
				} else {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
				}
			}
		});
	}

	@Override
	public void refreshPurchasesInfo() {
		try {
			// Asks for details of the skus in the inherited sku container as well as owned items;
			// an IllegalStateException is logged and the refresh dropped.
			mHelper.queryInventoryAsync(true, mSkuContainer, mGotInventoryListener);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Can't refresh inventory: " + e.getMessage());
		}
	}

	@Override
	public void queryPurchaseInfo(String itemId) {
		super.queryPurchaseInfo(itemId);
		// A price known from the last inventory is reported at once; otherwise it comes with the
		// next successful query.
		reportDetails(itemId);
	}

	@Override
	public void unlock(Map<String, String> parameters) {
		// Parameters without a purchaseId start nothing and report nothing.
		if (parameters != null && parameters.get("purchaseId") != null) {
			mPendingSku = parameters.get("purchaseId");
			mHelper.launchPurchaseFlow(sActivity, mPendingSku, RC_REQUEST, mPurchaseFinishedListener);
		}
	}

	@Override
	public void purchaseCurrency(Map<String, String> parameters) {
		unlock(parameters);
	}

	@Override
	public void consume(String itemId) {
		// Removed before consuming so isPurchased turns false at once; it is put back if
		// consumption fails or cannot start. An unowned sku does nothing.
		Purchase purchase = mPurchases.remove(itemId);
		if (purchase != null) {
			try {
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase consumed, IabResult result) {
						if (result.isFailure()) {
							mPurchases.put(consumed.getSku(), consumed);
							Log.e(TAG, "Error consuming: " + result);
						}
					}
				});
			} catch (IllegalStateException e) {
				mPurchases.put(itemId, purchase);
				Log.e(TAG, "Can't consume now: " + e.getMessage());
			}
		}
	}

	@Override
	public boolean isPurchased(String itemId) {
		return mPurchases.containsKey(itemId);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Null before init and after onDestroy, when results are ignored.
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	/**
	 * The remaining lifecycle hooks need no work for this provider.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
