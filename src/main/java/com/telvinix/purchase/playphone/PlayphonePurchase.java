/*
 * Connects the PSGN billing SDK to the AndroidPurchase manager. `init` sets the secret key and
 * icon properties and starts `PSGN.init`; when that completes, it registers the shared instance
 * for billing, marks the SDK ready, applies the remembered icon choice and asks for a restore.
 * `unlock` and `purchaseCurrency` both go through `startPurchase`, which raises a static pending
 * flag and posts the purchase action to the main thread. The success, fail, cancel and restore
 * callbacks each clear that flag. Ownership is kept as one int per item id in private
 * SharedPreferences: `isPurchased` reads it and `consume` resets it.
 */
package com.telvinix.purchase.playphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;

import com.playphone.psgn.PSGN;
import com.playphone.psgn.PSGNBillingInterface;
import com.playphone.psgn.PSGNConst;
import com.playphone.psgn.PSGNHandler;
import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.HashMap;
import java.util.Map;

public class PlayphonePurchase extends AndroidPurchase implements PSGNBillingInterface {
	/**
	 * Name of the entry in the init map whose value `init` passes to PSGN as the secret key.
	 */
	public static final String PROPERTY_SECRET_KEY = "playphone_key";
	private static final String PLAYPHONE_PURCHASES = "PlayphonePurchases";
	/**
	 * Key used when a callback map has no game item id, so the preference write and the forwarded
	 * callback still get a non-null id.
	 */
	private static final String INVALID_ITEM_ID = "__UNKNOWN_ID__";
	private static final String TAG = "TelvinixPlayphonePurchase";
	/**
	 * Set by `startPurchase` and cleared by each billing callback; while it is set, new purchase
	 * requests are dropped without any callback.
	 */
	private static boolean sPendingFlag = false;
	/**
	 * Becomes true only in the `onComplete` of `PSGN.init`; until then `login` and `showIcon` send
	 * nothing to the SDK.
	 */
	private static boolean sInited = false;
	/**
	 * Remembers the last requested visibility so a `showIcon` call made before init is applied
	 * once init completes.
	 */
	private static boolean sShowIcon = true;

	/**
	 * Passed to `PSGN.setBilling`, so the SDK's purchase callbacks arrive at this object.
	 */
	public static final PlayphonePurchase instance = new PlayphonePurchase();

	public static void login() {
		if (sInited) {
			try {
				PSGN.doAction(PSGNConst.PSGN_LOGIN);
			} catch (Exception e) {
			}
		}
	}

	public static void showIcon(boolean show) {
		// Stored before the init check so that `onComplete` can reapply it through
		// `showIcon(sShowIcon)`.
		sShowIcon = show;
		if (sInited) {
			try {
				if (show) PSGN.doAction(PSGNConst.PSGN_SHOW_ICON);
				else PSGN.doAction(PSGNConst.PSGN_HIDE_ICON);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stored in preferences by ordinal, with AVAILABLE as 0 and PURCHASED as 1, so reordering the
	 * constants changes the meaning of saved values.
	 */
	private enum mStates {
		AVAILABLE, PURCHASED
	};

	private void startPurchase(Map<String, String> info) {
		if (!sPendingFlag) {
			final String purchaseId = info.get("purchaseId");
			// Raised before posting, so a second call made before the runnable runs is also
			// rejected.
			sPendingFlag = true;

			sPostCallback.postToMainThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Try to buy");

					HashMap<String, Object> buyInfo = new HashMap<String, Object>();
					buyInfo.put(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID,
							purchaseId);
					try {
						PSGN.doAction(PSGNConst.PSGN_PURCHASE, buyInfo);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	// ======================================================
	// Playphone-Specific functionality
	// ======================================================

	@Override
	public void onSuccess(HashMap<String, Object> map) {
		sPendingFlag = false;

		String itemId = INVALID_ITEM_ID;
		Object obj = map.get(PSGNConst.PURCHASE_GAME_ITEM_ID);
		if (obj != null) itemId = obj.toString();

		// Records PURCHASED under the item id and commits synchronously, so `isPurchased` returns
		// true at once and after a restart.
		SharedPreferences pref = sActivity.getSharedPreferences(
				PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt(itemId, mStates.PURCHASED.ordinal());
		e.commit();
		Log.d(TAG, "Success");
		onSuccessfull(itemId, null);
	}

	@Override
	public void onFail(HashMap<String, Object> map) {
		sPendingFlag = false;
		Log.d(TAG, "Failed");

		String itemId = INVALID_ITEM_ID;
		Object obj = map.get(PSGNConst.PURCHASE_GAME_ITEM_ID);
		if (obj != null) itemId = obj.toString();

		// A code of -1 marks a failure; `onCancel` passes -2, which lets listeners tell a cancel
		// from a failure.
		onFail(itemId, -1, null);
	}

	@Override
	public void onCancel(HashMap<String, Object> map) {
		sPendingFlag = false;
		String itemId = INVALID_ITEM_ID;
		Object obj = map.get(PSGNConst.PURCHASE_GAME_ITEM_ID);
		if (obj != null) itemId = obj.toString();
		Log.d(TAG, "Canceled. Item id:  " + itemId);
		onFail(itemId, -2, null);
	}

	@Override
	public void onRestore(HashMap<String, Object> map) {
		sPendingFlag = false;
		Log.d(TAG, "Restored");
		String itemId = INVALID_ITEM_ID;
		Object obj = map.get(PSGNConst.PURCHASE_GAME_ITEM_ID);
		if (obj != null) itemId = obj.toString();

		SharedPreferences pref = sActivity.getSharedPreferences(
				PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// Restored items are stored the same way as new purchases, but reported through
		// `onAlreadyPurchased` instead of `onSuccessfull`.
		e.putInt(itemId, mStates.PURCHASED.ordinal());
		e.commit();
		onAlreadyPurchased(itemId);
	}

	// ======================================================
	// Playphone Lifecycle Callbacks
	// ======================================================

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onRestart() {
	}

	/**
	 * Left empty; PSGN results arrive through the billing callbacks above instead.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ======================================================
	// Purchase methods
	// ======================================================

	@Override
	public void init(Map<String, String> init) {
		// Properties are set before `PSGN.init` is called.
		PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY,
				findParameter(init, PROPERTY_SECRET_KEY), sActivity);
		// Anchors the icon at bottom-left; the combined Gravity flags are passed as a decimal
		// string.
		PSGN.setProperty(PSGNConst.PROPERTY_ICON_GRAVITY,
				String.valueOf(Gravity.LEFT | Gravity.BOTTOM), sActivity);
		PSGN.setProperty(PSGNConst.PROPERTY_ICON,
				PSGNConst.PROPERTY_VALUE_ICON_SHOW, sActivity);

		// Init runs asynchronously; nothing below depends on it having finished when this method
		// returns.
		PSGN.init(sActivity, new PSGNHandler() {

			@Override
			public void onComplete(HashMap<String, Object> arg0) {
				Log.d(TAG, "PSGN init completed, showing the icon!");
				// Billing is registered before the ready flag is set, so purchase and restore
				// results route to this instance.
				PSGN.setBilling(instance);
				sInited = true;
				showIcon(sShowIcon);
				// Asks for a restore on the UI thread; the results come back through `onRestore`.
				sActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							PSGN.doAction(PSGNConst.PSGN_RESTORE_PURCHASES);
						} catch (Exception e) {
						}
					}
				});
			}

			@Override
			public void onFail(HashMap<String, Object> arg0) {
				// On failure the ready flag stays false, so `login` and `showIcon` remain no-ops.
				Log.w(TAG, "Playphone SDK init failed, continuing in offline mode");
			}
		});
	}

	@Override
	public void toggleDebugPurchase(boolean on) {
		super.toggleDebugPurchase(on);
		if (on) {
			// Debug mode also sets TEST_BILLING to "purchased"; switching off resets only GXDEBUG
			// and test mode.
			PSGN.setProperty("GXDEBUG", "1", sActivity);
			PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, "1", sActivity);
			PSGN.setProperty("TEST_BILLING", "purchased", sActivity);
		} else {
			PSGN.setProperty("GXDEBUG", "0", sActivity);
			PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, "0", sActivity);
		}
	}

	@Override
	public void consume(String itemId) {
		SharedPreferences pref = sActivity.getSharedPreferences(
				PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// Writes AVAILABLE instead of removing the key; `isPurchased` treats both cases the same.
		e.putInt(itemId, mStates.AVAILABLE.ordinal());
		e.commit();
	}

	@Override
	public boolean isPurchased(String itemId) {
		SharedPreferences pref = sActivity.getSharedPreferences(
				PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
		// A missing key defaults to AVAILABLE, so an item never seen reports false.
		return pref.getInt(itemId, mStates.AVAILABLE.ordinal()) == mStates.PURCHASED.ordinal();
	}

	@Override
	public void unlock(Map<String, String> info) {
		// Start environment to buy
		startPurchase(info);
	}

	@Override
	public void purchaseCurrency(Map<String, String> info) {
		// Start environment to buy
		startPurchase(info);
	}
}
