/*
 * startSetup binds the service and sets mService and mSetupDone, which checkSetupDone and
 * launchPurchaseFlow test before any work. flagStartAsync and flagEndAsync guard one busy flag.
 * launchPurchaseFlow sets it until handleActivityResult clears it, and the worker-thread query and
 * consume set it until postResult clears it on the main thread. Every result is an IabResult
 * carrying either a service code (0 to 8) or one of the helper's negative codes, which
 * getResponseDesc turns into text. dispose unbinds and marks the helper disposed, so late service
 * connections and worker results are dropped.
 */
package com.telvinix.purchase.googlev3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.telvinix.diag.Log;
import com.zaltator.api.ZaltatorSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the store's in-app billing service (protocol version 3). It binds the service, checks
 * that in-app items are supported, queries owned purchases and product details, starts the
 * purchase screen and reads its result, and consumes purchases. Purchases are kept only when their
 * signature verifies with the app's public key, or with the key of the Zaltator payment menu when
 * one is set; that menu is the other way into a purchase (launchChoosePaymentMethodMenu).
 *
 * One asynchronous operation runs at a time: starting another while one runs, or any operation
 * before setup, throws IllegalStateException, which callers catch to retry later. The purchase
 * flow reports such failures through its listener instead. Listeners are called on the main
 * thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Response codes the billing service returns under RESPONSE_CODE; 2 has no constant here, so
	 * getResponseDesc reports it as 2:Unknown.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * The helper's own result codes, negative so they never clash with the service's codes 0 to 8
	 * in an IabResult.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_NOT_SET_UP = -1008;
	public static final int IABHELPER_BUSY = -1009;

	/**
	 * The only item type that setup checks and that the queries and consume use; the six-argument
	 * launchPurchaseFlow can pass another.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Keys of the Bundles and Intents exchanged with the billing service; they must match the
	 * service's names exactly.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * Protocol version sent with every service call; setup fails unless the service supports it
	 * for in-app items.
	 */
	private static final int API_VERSION = 3;
	private static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String SERVICE_PACKAGE = "com.android.vending";

	/** Read by callers to see whether setup succeeded and whether an operation is running. */
	public boolean mSetupDone = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; launchPurchaseFlow reads it to report
	 * IABHELPER_BUSY instead of throwing.
	 */
	public boolean mAsyncInProgress = false;

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Null until setZaltatorSignaturePublicKey is called; while null, only the app's key verifies
	 * purchases.
	 */
	private String mZaltatorSignatureBase64;
	private final String mServiceAction;
	private final String mServicePackage;
	/**
	 * Posts worker-thread results to the main thread, so listeners and the busy flag are touched
	 * there.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set by dispose; onServiceConnected and postResult check it and drop callbacks that come
	 * late.
	 */
	private boolean mDisposed = false;
	/**
	 * Name of the running operation, used in logs, thread names and the busy message; empty when
	 * idle.
	 */
	private String mAsyncOperation = "";
	/**
	 * Set on connect and cleared on disconnect or dispose; checkSetupDone and launchPurchaseFlow
	 * need it non-null as well as mSetupDone.
	 */
	private IInAppBillingService mService;
	/**
	 * Kept so dispose can unbind; null when binding failed or after dispose.
	 */
	private ServiceConnection mServiceConn;

	/**
	 * State of the pending purchase flow, saved in launchPurchaseFlow and read once by
	 * handleActivityResult; -1 and a null listener mean none is pending.
	 */
	private int mRequestCode = -1;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Takes the purchase first, unlike the other listeners, which take the result first.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		this(ctx, base64PublicKey, SERVICE_ACTION, SERVICE_PACKAGE);
	}

	/** For a store whose billing service speaks the same protocol under its own bind action. */
	protected IabHelper(Context ctx, String base64PublicKey, String serviceAction, String servicePackage) {
		// The application context outlives any activity, so binding and unbinding don't depend on
		// the caller's activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		mServiceAction = serviceAction;
		mServicePackage = servicePackage;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Binds the billing service and checks in-app support; the listener hears the outcome once.
	 * With no billing service on the device setup fails with BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Only a successful setup sets mSetupDone, so only that blocks a second call.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		// Callbacks of the binding; both arrive on the main thread.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, and the listener is not
				// called.
				if (mDisposed) {
					return;
				}
				// asInterface returns null only for a null binder, which is reported as billing
				// unavailable.
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device.");
				} else {
					try {
						// Setup succeeds only when the service answers OK for API version 3 and
						// item type inapp; any other code goes to the listener unchanged.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
								ITEM_TYPE_INAPP);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							mSetupDone = true;
							result = new IabResult(response, "Setup successful.");
						} else {
							result = new IabResult(response, "Error checking for billing v3 support.");
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
								"RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// With mService null, checkSetupDone and launchPurchaseFlow refuse to run even
				// though mSetupDone stays true.
				mService = null;
			}
		};

		// An explicit package keeps this intent from binding another app's service that declares
		// the same action.
		Intent serviceIntent = new Intent(mServiceAction);
		serviceIntent.setPackage(mServicePackage);
		// bindService returns false when no service matches; the listener then hears
		// BILLING_UNAVAILABLE synchronously, before startSetup returns.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing service unavailable on device."));
			}
		}
	}

	/** Unbinds the service; the helper can't be used afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		// Cleared first so that checkSetupDone throws for any later call.
		mSetupDone = false;
		if (mServiceConn != null) {
			try {
				// unbindService throws IllegalArgumentException for a connection that isn't bound;
				// that is logged and ignored.
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("Service was not bound: " + e.getMessage());
			}
		}
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		// Dropping the listener makes handleActivityResult return false for a purchase screen that
		// answers after dispose.
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
	}

	/**
	 * Asks the service for the purchase screen of the sku and starts it for result; the result
	 * comes back through handleActivityResult. A refusal by the service, or no setup, is reported
	 * to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// These checks come before any service call, so a refused start changes no state.
		if (!mSetupDone || mService == null) {
			finishPurchase(listener, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		if (mAsyncInProgress) {
			finishPurchase(listener, new IabResult(IABHELPER_BUSY,
					"Can't start purchase because another operation is in progress: " + mAsyncOperation), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					itemType, extraData);
			// The buy bundle carries RESPONSE_CODE; e.g. 7 (item already owned) goes to the
			// listener unchanged, before any state is saved.
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				finishPurchase(listener, new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Saved before the screen starts, so handleActivityResult can match its request code
			// and hand the result to this listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The busy flag stays set until handleActivityResult or a failed send clears it.
			flagStartAsync("launchPurchaseFlow");
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The screen never started, so the flag and the listener are cleared here; no result
			// will come back.
			flagEndAsync();
			mPurchaseListener = null;
			finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// getBuyIntent threw before any state was saved, so there is nothing to undo.
			finishPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Logs, then calls the listener if there is one; a purchase is passed only on success or on
	 * failed verification, and null otherwise.
	 */
	private void finishPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
		logDebug("Purchase finished: " + result);
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/**
	 * Reads the purchase screen's result for the request code of the running purchase flow and
	 * returns true; any other result is left to the caller (false).
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Matching on the saved request code lets the activity pass every result here and handle
		// the rest itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// The pending state is cleared and the busy flag ended before the result is checked, so
		// every outcome below frees the helper for the next operation.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		mRequestCode = -1;
		flagEndAsync();

		if (data == null) {
			finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Two codes are read: the activity's resultCode and the service's RESPONSE_CODE extra,
		// which counts as OK when missing.
		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Cases in order: both OK means a purchase to check; RESULT_OK with a service error passes
		// that code on; RESULT_CANCELED becomes -1005; any other activity result becomes -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				// Built before verification, so a failed check still tells the listener which
				// purchase it was; the item type comes from the flow that was started.
				Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
				if (!verifyPurchase(purchaseData, dataSignature)) {
					finishPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED,
							"Signature verification failed for sku " + purchase.getSku()), purchase);
				} else {
					finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			} catch (JSONException e) {
				// Reached when the purchase data can't be parsed; no purchase is passed.
				finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// E.g. resultCode RESULT_OK with RESPONSE_CODE 7 reports code 7, item already owned.
			finishPurchase(listener, new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/** A purchase passes when its signature verifies with the app's key or the Zaltator key. */
	protected boolean verifyPurchase(String signedData, String signature) {
		// The Zaltator key is tried only when it is set and the app's key didn't verify.
		return Security.verifyPurchase(mSignatureBase64, signedData, signature)
				|| (mZaltatorSignatureBase64 != null
						&& Security.verifyPurchase(mZaltatorSignatureBase64, signedData, signature));
	}

	/** The key that purchases signed by the Zaltator payment menu verify with. */
	public void setZaltatorSignaturePublicKey(String base64PublicKey) {
		mZaltatorSignatureBase64 = base64PublicKey;
	}

	/**
	 * Opens the Zaltator payment menu for the sku; when the user picks the store there, the menu's
	 * listener goes on with launchPurchaseFlow.
	 */
	public void launchChoosePaymentMethodMenu(Activity act, String sku, boolean isFromPauseMenu) {
		// Only starts the menu; the busy flag and the purchase state stay untouched until
		// launchPurchaseFlow runs.
		ZaltatorSDK.startPurchase(act, sku, isFromPauseMenu);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Queries the owned purchases and, when querySkuDetails is set, the details of those and of
	 * moreSkus, on a worker thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Setup is checked before the busy flag is set, so a refused call leaves the helper idle.
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// Copied so that later changes to the caller's list can't reach the worker thread.
		final List<String> skus = moreSkus == null ? null : new ArrayList<String>(moreSkus);
		runAsync(new Runnable() {
			@Override
			public void run() {
				// The inventory holds whatever was read before any failing step, and the listener
				// gets it either way.
				final Inventory inventory = new Inventory();
				final IabResult result = queryInventory(inventory, querySkuDetails, skus);
				postResult(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryInventoryFinished(result, inventory);
						}
					}
				});
			}
		});
	}

	/**
	 * Owned purchases come first because their skus are part of the details query; the first
	 * non-OK step stops the query and its code is returned.
	 */
	private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
		try {
			int response = queryPurchases(inventory);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				response = querySkuDetails(inventory, moreSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		// Results come in pages: each answer may carry a continuation token for the next call, and
		// the loop ends on a null or empty token.
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
					continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// An OK answer must carry both lists; if either is missing, the query ends with
			// IABHELPER_BAD_RESPONSE.
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				// The two lists are paired by index; a purchase beyond the end of the signature
				// list is checked with a null signature.
				String signature = i < signatureList.size() ? signatureList.get(i) : null;
				// Purchases that fail verification are logged and left out, and they don't make
				// the query fail.
				if (verifyPurchase(purchaseData, signature)) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchaseData);
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		// Skus to price are those owned plus moreSkus, without repeats: e.g. owned [a] and
		// moreSkus [a, b] give [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inventory.mPurchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask for, no service call is made and the step counts as OK.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
				querySkus);
		// Without a details list the call failed: a non-OK code is passed on, and an OK code with
		// no list counts as a bad response.
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCodeFromBundle(skuDetails);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Gives a purchase back to the store so it can be bought again, on a worker thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Same order as queryInventoryAsync: setup is checked, then the busy flag is set, then the
		// work runs on a new thread.
		checkSetupDone("consume");
		flagStartAsync("consume");
		runAsync(new Runnable() {
			@Override
			public void run() {
				final IabResult result = consume(purchase);
				postResult(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onConsumeFinished(purchase, result);
						}
					}
				});
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		String sku = purchase.getSku();
		// A purchase without a token can't be consumed, so the service isn't called.
		if (token == null || token.length() == 0) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
		}
		try {
			// Any non-OK code from the service, e.g. 8 for an item not owned, goes back unchanged
			// in the result.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Successful consume of sku " + sku);
			}
			return new IabResult(response, "Error consuming sku " + sku);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: "
					+ purchase);
		}
	}

	private void runAsync(Runnable work) {
		// A new thread for each operation, named after that operation.
		new Thread(work, "IabHelper " + mAsyncOperation).start();
	}

	/** Ends the running operation, then hands its result on on the main thread unless disposed. */
	private void postResult(final Runnable deliver) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag ends even after dispose, so no operation stays marked as running; only
				// the listener call is skipped.
				flagEndAsync();
				if (!mDisposed) {
					deliver.run();
				}
			}
		});
	}

	private void checkSetupDone(String operation) {
		// mService must be non-null too, since it drops to null when the service disconnects after
		// setup.
		if (!mSetupDone || mService == null) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/** A missing code means OK; the service may send it as an int or a long. */
	private static int getResponseCodeFromBundle(Bundle bundle) {
		// E.g. Integer 0 and Long 0L both give 0, a String value gives IABHELPER_BAD_RESPONSE, and
		// a null bundle counts as OK like a missing key.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Text for logs and messages in the form code:description; an unlisted code such as 2 gives
	 * 2:Unknown.
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
			case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
			case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
			case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
			case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
			case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
			case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
			case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
			case IABHELPER_NOT_SET_UP: return "-1008:Not set up";
			case IABHELPER_BUSY: return "-1009:Another operation in progress";
			default: return code + ":Unknown";
		}
	}
}
