/*
 * Wraps the Amazon in-app purchasing library behind the AndroidPurchase interface. init registers
 * a shared AmazonPurchaseObserver and then asks for purchase updates starting from the saved
 * offset. unlock starts a purchase while a WaitActivity is shown, and the observer later records
 * the result and calls back onSuccessfull or onFail. isPurchased and consume read and write the
 * observer's stored flags, so init must run before any of them.
 */
package com.telvinix.purchase.amazon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.telvinix.WaitActivity;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.Map;

public final class AmazonPurchase extends AndroidPurchase {

	public static final AmazonPurchase instance = new AmazonPurchase();

	/**
	 * Set only by initManager, so every method that uses it depends on init having run first.
	 */
	private static AmazonPurchaseObserver purchasingObserver;

	private static final String PURCHASINGSTATES = "PurchasingStates";
	private static final String OFFSET = "offset";

	private AmazonPurchase() {
	}

	private static void clearPurchase(String productID) {
		purchasingObserver.clearPurchase(productID);
	}

	private static void initManager(Activity a) {
		purchasingObserver = new AmazonPurchaseObserver(a);
		PurchasingManager.registerObserver(purchasingObserver);
	}

	/**
	 * The waiting screen is shown first, and the observer closes it when the purchase response
	 * arrives. The returned request id is stored so that a response without a receipt can still be
	 * matched to its sku.
	 */
	private void startPurchase(String productID) {
		Intent i = new Intent(sActivity, WaitActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sActivity.startActivity(i);
		String requestID = PurchasingManager.initiatePurchaseRequest(productID);
		purchasingObserver.storeRequestID(productID, requestID);
	}

	private void updatePurchase() {
		SharedPreferences prefs = sActivity.getSharedPreferences(PURCHASINGSTATES,
				Activity.MODE_PRIVATE);
		// Falls back to Offset.BEGINNING when no offset has been saved, so the first run asks for
		// the whole purchase history. The observer saves the new offset after each successful
		// update.
		Offset o = Offset.fromString(prefs.getString(OFFSET, Offset.BEGINNING.toString()));
		PurchasingManager.initiatePurchaseUpdatesRequest(o);

	}

	@Override
	public void consume(String productID) {
		// Only resets the locally stored purchased flag; nothing is sent to the purchasing
		// service.
		clearPurchase(productID);

	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void init(Map<String, String> context) {
		initManager(sActivity);
		updatePurchase();
	}

	@Override
	public boolean isPurchased(String productId) {
		return purchasingObserver.isPurchased(productId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onFail(String productID, int response) {
		super.onFail(productID, response, null);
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
	public void onSuccessfull(String productID) {
		super.onSuccessfull(productID, null);
	}

	@Override
	public void purchaseCurrency(Map<String, String> context) {
		unlock(context);
	}

	@Override
	public void unlock(Map<String, String> context) {
		if (context != null) {
			startPurchase(context.get("purchaseId"));
		}
	}

}
