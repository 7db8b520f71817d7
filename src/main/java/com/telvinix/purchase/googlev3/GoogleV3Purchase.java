/*
 * Adapts the IabHelper billing v3 wrapper to the AndroidPurchase interface. init creates the
 * helper with the public key and, once setup succeeds, queries the inventory. The inventory
 * listener caches purchases and sku details, marks owned skus as purchased and reports price info.
 * unlock launches the purchase flow; its result arrives through handleActivityResult and
 * sPurchaseFinishedListener and is saved as a PurchaseStates ordinal. In debug mode every call
 * uses the test sku, while the real skus wait in a FIFO queue until their results come back.
 */
package com.telvinix.purchase.googlev3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GoogleV3Purchase extends AndroidPurchase {

	public static final GoogleV3Purchase instance = new GoogleV3Purchase();

	private static final String TAG = "StargazeBillingV3Wrapper";

	private static final String TEST_SKU = "android.test.purchased";
	private static final String PURCHASING_STATES = "PurchasingStates";
	private static final String PARAMETER_PUBLIC_KEY = "public_key";

	static final int RC_REQUEST = 12379;

	/**
	 * Created in init and set to null by onDestroy.
	 */
	private static IabHelper sHelper;

	private static Inventory sInventory;

	/**
	 * Maps sku to Purchase. consume can only act on skus present here, which come from the
	 * inventory and from successful purchases.
	 */
	private static Map<String, Purchase> sPurchases = new HashMap<String, Purchase>();

	/**
	 * Holds the real skus of debug-mode purchases in launch order. startPurchase appends and the
	 * result handlers poll, so each result is credited to the oldest outstanding request.
	 */
	private static LinkedList<String> sStackDebugSkus = new LinkedList<String>();

	private static IabHelper.QueryInventoryFinishedListener sGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d(TAG, "Query inventory finished.");

			// On failure the previous cache and inventory are kept unchanged.
			if (result == null || inventory == null || result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// The cache is replaced as a whole, so a purchase no longer in the inventory is
			// dropped.
			sPurchases.clear();
			sPurchases.putAll(inventory.mPurchaseMap);
			sInventory = inventory;

			for (String sku : inventory.mSkuMap.keySet()) {
				if (inventory.hasPurchase(sku)) {
					instance.onAlreadyPurchased(sku);
				}
			}

			// Runs after sInventory is assigned, because processResoponsePurchaseInfo reads the
			// sku details from it.
			for (SkuDetails detail : sInventory.getAllSkus()) {
				if (detail != null) {
					processResoponsePurchaseInfo(detail.getSku());
				}
			}

			Log.d(TAG, "Inventory successfully refreshed");
		}

	};

	private static IabHelper.OnIabPurchaseFinishedListener sPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			PurchaseMessage message = buildPurchaseMessage(result, purchase);

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				// A failed result has no purchase to read a sku from, so an empty id is passed.
				instance.purchaseFailed("", result.getResponse(), message);
			} else if (result.isSuccess()) {
				Log.d(TAG, "Purchase successful.");

				String sku = purchase.getSku();
				sPurchases.put(sku, purchase);

				instance.purchaseSuccessfull(sku, message);
			}
		}
	};

	private static IabHelper.OnConsumeFinishedListener sConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				// Resetting to AVAILABLE makes isPurchased return false again, so the sku can be
				// bought and consumed again.
				instance.changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal());
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	private static PurchaseMessage buildPurchaseMessage(IabResult result, Purchase purchase) {
		PurchaseMessage message = PurchaseMessage.create().setBilling("GooglePlayV3");

		if (result != null) {
			message.setErrorCode(result.getResponse());
			message.setErrorMessage(result.getMessage());
		}

		if (purchase != null) {
			message.setData(purchase.getOriginalJson());
			message.setSignature(purchase.getSignature());

			// Product fields are added only when the inventory has been loaded and has details for
			// this sku.
			SkuDetails skuDetails = sInventory != null ? sInventory.getSkuDetails(purchase.getSku()) : null;
			if (skuDetails != null) {
				message.setId(purchase.getSku());
				message.setTitle(skuDetails.getTitle());
				message.setDescription(skuDetails.getDescription());
				message.setPrice(skuDetails.getPrice());
				message.setPriceAmount(skuDetails.getPriceAmount());
				message.setCurrencyCode(skuDetails.getPriceCurrencyCode());
			}
		}

		return message;
	}

	/**
	 * States are stored as ordinals (AVAILABLE 0, PENDING 1, PURCHASED 2), so reordering the
	 * constants changes the meaning of values already saved.
	 */
	private enum PurchaseStates {
		AVAILABLE,
		PENDING,
		PURCHASED,
	}

	private GoogleV3Purchase() {

	}

	@Override
	public void consume(String productID) {
		// In debug mode every purchase is recorded under the test sku, so that is the key to look
		// up.
		if (sIsDebug) {
			productID = TEST_SKU;
		}

		final Purchase purchase = sPurchases.get(productID);
		// Consumes only a purchase that is both cached from billing and marked PURCHASED locally.
		// If the call throws, the retry calls consume again, which goes through
		// startBillingAsyncOperation anew.
		if (purchase != null
				&& readPurchaseState(productID) == PurchaseStates.PURCHASED.ordinal()) {
			final String usedSku = productID;
			startBillingAsyncOperation(new BillingAsyncOperation() {
				@Override
				public void doTry() {
					sHelper.consumeAsync(purchase, sConsumeFinishedListener);
				}

				@Override
				public void doCatch() {
					consume(usedSku);
				}
			});
		}
	}

	private void changePurchaseState(String sku, int state) {
		SharedPreferences prefs = sActivity.getSharedPreferences(PURCHASING_STATES,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(sku, state);
		editor.commit();
	}

	private void init(Activity activity, String publicKey) {
		sActivity = activity;

		sHelper = new IabHelper(sActivity, publicKey);

		sHelper.enableDebugLogging(true);

		sHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Log.d(TAG, "Setup finished successfully.");
					refreshPurchasesInfo();
				} else {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
			}
		});
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		sHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void init(Map<String, String> context) {
		if (context != null) {
			// Setup needs the public_key parameter. Without a context nothing is initialised.
			init(sActivity, findParameter(context, PARAMETER_PUBLIC_KEY));
		}
	}

	@Override
	public boolean isPurchased(String productId) {
		if (sIsDebug) {
			productId = TEST_SKU;
		}
		return readPurchaseState(productId) == PurchaseStates.PURCHASED.ordinal();
	}

	@Override
	public void onAlreadyPurchased(String productId) {
		if (sIsDebug) {
			// In debug mode each owned sku reported here also takes the next queued real sku, and
			// that real sku is the one marked purchased.
			productId = sStackDebugSkus.poll();
			Log.d(TAG, "[Debug mode] Real sku is: " + productId);
		}
		changePurchaseState(productId, PurchaseStates.PURCHASED.ordinal());

		super.onAlreadyPurchased(productId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {
		if (sHelper != null) {
			sHelper.dispose();
		}
		sHelper = null;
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

	@Override
	public void purchaseCurrency(Map<String, String> context) {
		unlock(context);
	}

	@Override
	public void queryPurchaseInfo(String productId) {
		super.queryPurchaseInfo(productId);

		// Answers from the cached inventory. Before the first inventory query finishes, nothing is
		// reported here.
		processResoponsePurchaseInfo(productId);
	}

	@Override
	public void refreshPurchasesInfo() {
		Log.d(TAG, "Setup successful. Refresh inventory.");

		startBillingAsyncOperation(new BillingAsyncOperation() {
			@Override
			public void doTry() {
				// doTry and doCatch issue the same query, so a failed first attempt is simply
				// repeated later.
				sHelper.queryInventoryAsync(true, mSkuContainer, sGotInventoryListener);
			}

			@Override
			public void doCatch() {
				sHelper.queryInventoryAsync(true, mSkuContainer, sGotInventoryListener);
			}
		});

	}

	private static void processResoponsePurchaseInfo(String productId) {
		if (sInventory == null) {
			Log.d(TAG, "Inventory is null!");
			return;
		}

		SkuDetails skuDetails = sInventory.getSkuDetails(productId);

		if (skuDetails == null) {
			return;
		}

		String priceStr   = skuDetails.getPrice();
		// Keeps only the numeric part of the formatted price. For "US$ 4.99", group 1 takes "US$ "
		// and group 2 takes "4.99", so replacing the whole match with group 2 yields "4.99". A
		// price with no digits does not match and is returned unchanged.
		Pattern p = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");
		Matcher m = p.matcher(priceStr);
		String priceNumber = m.replaceAll("$2");

		Double priceAmount = Double.valueOf(0);
		try	{
			// The amount string is divided by 1,000,000. For example, "1990000" gives 1.99, which
			// with currency code "USD" becomes the priceAmount "1.99USD". A value that fails to
			// parse leaves 0.0.
			priceAmount = Double.parseDouble(skuDetails.getPriceAmount()) / 1000000;
		} catch (Exception ex) {

		}

		String priceAmountWithCurrency = priceAmount.toString() + skuDetails.getPriceCurrencyCode();

		Map<String, String> details = new HashMap<String, String>();
		details.put("purchaseId", productId);
		details.put("price", priceNumber);
		details.put("priceAmount", priceAmountWithCurrency);

		instance.responseProductInfo(productId, details);
	}

	private void purchaseFailed(String productId, int errorCode, PurchaseMessage message) {
		// In debug mode the state is written under the test sku, because that is the key
		// isPurchased and consume read.
		changePurchaseState(sIsDebug ? TEST_SKU : productId, PurchaseStates.AVAILABLE.ordinal());

		if (sIsDebug) {
			productId = sStackDebugSkus.poll();
			instance.onFail(productId, errorCode, message);
		} else {
			instance.onFail(productId, errorCode, message);
		}
	}

	private void purchaseSuccessfull(String productId, PurchaseMessage message) {
		changePurchaseState(sIsDebug ? TEST_SKU : productId, PurchaseStates.PURCHASED.ordinal());

		if (sIsDebug) {
			productId = sStackDebugSkus.poll();
			Log.d(TAG, "[Debug mode] Real sku is: " + productId);
			// Skipped when the queue is empty, which happens when a debug result has no queued
			// purchase.
			if (productId != null) {
				instance.onSuccessfull(productId, message);
			}
		} else {
			instance.onSuccessfull(productId, message);
		}
	}

	private int readPurchaseState(String sku) {
		SharedPreferences prefs = sActivity.getSharedPreferences(PURCHASING_STATES,
				Activity.MODE_PRIVATE);

		// A sku that was never written reads as AVAILABLE.
		return prefs.getInt(sku, PurchaseStates.AVAILABLE.ordinal());
	}

	/**
	 * Runs doTry directly. If it throws, a background thread waits 3000 ms and then posts doCatch
	 * to the main thread through sPostCallback, where any exception from doCatch is swallowed.
	 */
	private void startBillingAsyncOperation(final BillingAsyncOperation billingOperation) {
		try {
			billingOperation.doTry();
		} catch (Exception ex) {
			// retry once on the main thread after a short delay
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException ex) {
					}

					sPostCallback.postToMainThread(new Runnable() {
						public void run() {
							try {
								billingOperation.doCatch();
							} catch (Exception ex) {
							}
						}
					});
				}
			}).start();
		}
	}

	private void startPurchase(String productId) {
		String originalSku = productId;
		if (sIsDebug) {
			productId = TEST_SKU;
		}

		// PENDING is saved before the flow starts, so isPurchased returns false until the result
		// handler writes PURCHASED or AVAILABLE.
		changePurchaseState(productId, PurchaseStates.PENDING.ordinal());
		if (sIsDebug) {
			sStackDebugSkus.addLast(originalSku);
		}
		sHelper.launchPurchaseFlow(sActivity, productId, RC_REQUEST,
				sPurchaseFinishedListener);

	}

	@Override
	public void unlock(Map<String, String> context) {
		if (context == null || context.size() == 0 || context.get("purchaseId") == null) {
			Log.e(TAG, "Can't find purchase id, cancel IAP flow.");
			return;
		}

		String id = context.get("purchaseId");

		startPurchase(id);
	}

	/**
	 * doTry is the first attempt, and doCatch is the delayed retry run by
	 * startBillingAsyncOperation.
	 */
	private interface BillingAsyncOperation {
		void doTry();

		void doCatch();
	}
}
