/*
 * Receives asynchronous responses from the Amazon purchasing service and turns them into local
 * purchase state. Purchase flags are stored as booleans keyed by sku in the PurchasingStates
 * preferences file, which also holds the updates offset that AmazonPurchase reads. storeRequestID
 * must be called for each request that is started, so that responses without a receipt can be
 * mapped back to a sku. Each response is handled in an AsyncTask whose background work writes
 * preferences, updates the static maps and notifies AmazonPurchase.instance.
 */
package com.telvinix.purchase.amazon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.telvinix.WaitActivity;

import java.util.HashMap;
import java.util.Map;

public class AmazonPurchaseObserver extends BasePurchasingObserver {
	private final static String PURCHASINGSTATES = "PurchasingStates";
	private final static String OFFSET = "offset";

	/**
	 * Maps request id to sku. The map is static, so its entries are shared by every observer
	 * instance.
	 */
	private static Map<String, String> requestIDs = new HashMap<String, String>();
	/**
	 * Holds per-sku progress codes, as listed in storeRequestID. They are kept in memory only.
	 */
	private static Map<String, Integer> purchasingStates = new HashMap<String, Integer>();

	private Activity activity;

	public AmazonPurchaseObserver(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private void printReceipt(Receipt receipt) {

	}

	public void clearPurchase(String sku) {
		SharedPreferences prefs = activity.getSharedPreferences(PURCHASINGSTATES,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Writing false gives the same isPurchased answer as a sku that was never bought, since a
		// missing key also defaults to false.
		editor.putBoolean(sku, false);
		editor.commit();
	}

	public int getPurchaseState(String sku) {
		return purchasingStates.get(sku);
	}

	public Boolean isPurchased(String sku) {
		SharedPreferences prefs = activity.getSharedPreferences(PURCHASINGSTATES,
				Activity.MODE_PRIVATE);
		return prefs.getBoolean(sku, false);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// Closes the waiting screen opened by AmazonPurchase.startPurchase before the result is
		// processed.
		WaitActivity.close();
		new PurchaseAsyncTask().execute(response);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		new PurchaseUpdatesAsyncTask().execute(response);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {

	}

	public void storeRequestID(String sku, String requestID) {
		requestIDs.put(requestID, sku);
		purchasingStates.remove(sku);
		// 0 = requested, 1 = succeeded, 2 = failed
		purchasingStates.put(sku, 0);
	}

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			PurchaseResponse response = params[0];
			SharedPreferences prefs = activity.getSharedPreferences(PURCHASINGSTATES,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// A successful response takes the sku from its receipt. INVALID_SKU, FAILED and
			// ALREADY_ENTITLED have no receipt to read here, so they look the sku up by request id
			// instead.
			switch (response.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
					Receipt receipt = response.getReceipt();
					String sku = receipt.getSku();
					editor.putBoolean(sku, true);
					editor.commit();
					purchasingStates.remove(sku);
					purchasingStates.put(sku, 1);
					printReceipt(receipt);
					requestIDs.remove(response.getRequestId());
					AmazonPurchase.instance.onSuccessfull(sku);
					return true;
				case INVALID_SKU: {
					sku = requestIDs.get(response.getRequestId());
					purchasingStates.remove(sku);
					purchasingStates.put(sku, 2);
					AmazonPurchase.instance.onFail(sku, -1);
				}
					break;
				case FAILED: {
					sku = requestIDs.get(response.getRequestId());
					purchasingStates.remove(sku);
					purchasingStates.put(sku, 2);
					AmazonPurchase.instance.onFail(sku, -1);
				}
					break;
				// Treated like a success: the sku is flagged purchased and onSuccessfull is
				// called.
				case ALREADY_ENTITLED:

					sku = requestIDs.get(response.getRequestId());
					editor.putBoolean(sku, true);
					editor.commit();
					purchasingStates.remove(sku);
					purchasingStates.put(sku, 1);
					requestIDs.remove(response.getRequestId());
					AmazonPurchase.instance.onSuccessfull(sku);
					return true;
			}

			// Reached by INVALID_SKU, FAILED and any status not handled above.
			return false;

		}
	}

	private class PurchaseUpdatesAsyncTask extends
			AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
			PurchaseUpdatesResponse response = params[0];
			SharedPreferences prefs = activity.getSharedPreferences(PURCHASINGSTATES,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// Revoked skus are cleared before the receipts are applied, so a sku that is both
			// revoked and entitled in one response ends up purchased.
			for (String sku : response.getRevokedSkus()) {
				editor.putBoolean(sku, false);
				editor.commit();
			}

			switch (response.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL:
					for (Receipt receipt : response.getReceipts()) {
						String sku = receipt.getSku();
						switch (receipt.getItemType()) {
							case ENTITLED:

								editor.putBoolean(sku, true);
								editor.commit();
								AmazonPurchase.instance.onSuccessfull(sku);

								break;
						}
						printReceipt(receipt);
					}
					// Saving the offset lets the next startup continue from this point. When
					// isMore is true, the next page is requested and comes back through
					// onPurchaseUpdatesResponse.
					Offset offset = response.getOffset();
					editor.putString(OFFSET, offset.toString());
					editor.commit();
					if (response.isMore()) {
						PurchasingManager.initiatePurchaseUpdatesRequest(offset);
					}

					return true;
				case FAILED:
					return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
			}
		}
	}
}
