/*
 * Drives Samsung in-app purchase through SamsungIapHelper as a chain of asynchronous steps.
 * `unlock` or `restore` calls `initiateNewOperation`, which clears the old listeners and opens the
 * account activity. An OK result under request code 2 binds the IAP service, and a successful bind
 * calls `safeInitIap`. The init listener installed by `unlock` or `restore` then starts the
 * purchase or the inbox query. A purchase result arrives under request code 1 and is verified, and
 * the verification listener reports the item to PurchaseManager. `mHelper` is created in `init`
 * and disposed in `onDestroy`, and the item fields are shared between each request and its
 * listeners.
 */
package com.telvinix.purchase.samsung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.purchase.R;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.manager.PurchaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SamsungPurchase extends AndroidPurchase {

    private static final String TAG = "TelvinixSamsungPurchase";

	public static final SamsungPurchase instance = new SamsungPurchase();

	/**
	 * Passed as the end of the inbox range, with the start at 1, so at most this many entries are
	 * checked during a restore.
	 */
	private static final int MAX_INFO_QUERY = 25;

	private SamsungIapHelper mHelper = null;
	/**
	 * Read by the listeners when they fire, not when they are created, so a newer operation
	 * overwrites what an older pending listener will see.
	 */
	private String mItemGroupId = "";
	private String mItemId = "";

	/**
	 * Initiates new purchase/restore in-app operation This function starts
	 * account activity for user to specify from which account to perform
	 * operation
	 * 
	 * @return true if activity was started successfully
	 */
	private boolean initiateNewOperation() {
		boolean retval = false;
		mItemGroupId = "";
		mItemId = "";

		// Without `init`, `mHelper` is null and this returns false, so `unlock` and `restore` do
		// nothing.
		if (mHelper != null) {
			// Clears all four listeners so callbacks left over from an earlier operation cannot
			// fire for this one.
			mHelper.setOnGetInboxListListener(null);
			mHelper.setOnGetItemListListener(null);
			mHelper.setOnInitIapListener(null);
			mHelper.setOnVerificationListener(null);

			// check if IAP package installed
			if (mHelper.isInstalledIapPackage(sActivity)) {
				// Check to see IAP is valid.
				if (mHelper.isValidIapPackage(sActivity)) {
					mHelper.showProgressDialog(sActivity);
					// The progress dialog stays up until a later step dismisses it; the account
					// result is handled in the "getting an account" branch of
					// `handleActivityResult`.
					mHelper.startAccountActivity(sActivity);
					retval = true;
				} else {
					mHelper.showIapDialog(sActivity,
							sActivity.getString(R.string.samsung_in_app_purchase),
							sActivity.getString(R.string.samsung_invalid_iap_package),
							false, null);
				}
			} else {
				// Starts installing the IAP package and returns false, so the caller's request is
				// not carried out and must be made again.
				mHelper.installIapPackage(sActivity);
			}
		}

		return retval;
	}

	// //////////////// ACTIVITY BINDING //////////

	public void bindIapService() {
		mHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			public void onBindIapFinished(int funcRet) {
				// A return of 0 means the service is bound; any other value dismisses the progress
				// dialog and shows a bind-failure dialog.
				if (funcRet == 0) {
					// IAP service is bound successfully.
					mHelper.safeInitIap(sActivity);
				} else {
					mHelper.dismissProgressDialog();
					mHelper.showIapDialog(sActivity,
							sActivity.getString(R.string.samsung_in_app_purchase),
							sActivity.getString(R.string.samsung_msg_iap_service_bind_failed),
							false, null);
				}
			}
		});
	}

	// //////////////// ITEM UNLOCKING ///////////

	@Override
	public void unlock(Map<String, String> info) {
		if (info != null && initiateNewOperation()) {
			// The ids are set only after `initiateNewOperation` has reset them to empty.
			mItemId = info.get("purchaseId");
			mItemGroupId = info.get("groupId");

			mHelper.setOnInitIapListener(new SamsungIapHelper.OnInitIapListener() {
				public void onSucceedInitIap() {
					mHelper.dismissProgressDialog();
					// The purchase is started only after IAP init has succeeded.
					mHelper.startPurchase(sActivity, 1, mItemGroupId, mItemId);
				}
			});

			mHelper.setOnVerificationListener(new SamsungIapHelper.OnVerificationListener() {
				public void OnVerificationSucceed(VerificationVO vo) {
					// No local record is kept, so `isPurchased` still reports false for this item.
					PurchaseManager.onSuccessfull(vo.getItemId());
				}
			});
		}
	}

	@Override
	public void restore(Map<String, String> info) {
		if (initiateNewOperation()) {
			mItemId = info.get("purchaseId");
			mItemGroupId = info.get("groupId");

			Date now = new Date();
			// End of the inbox query window, formatted as an eight-digit year, month and day.
			final String toDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now);

			mHelper.setOnInitIapListener(new SamsungIapHelper.OnInitIapListener() {
				public void onSucceedInitIap() {
					mHelper.dismissProgressDialog();
					mHelper.safeGetItemInboxTask(sActivity, mItemGroupId, 1,
							MAX_INFO_QUERY, "20130101", toDate);
				}
			});

			mHelper.setOnGetInboxListListener(new SamsungIapHelper.OnGetInboxListListener() {
				public void OnSucceedGetInboxList(ArrayList<InBoxVO> itemList) {
					mHelper.dismissProgressDialog();

					for (InBoxVO vo : itemList) {
						// Only entries of type "01" with the requested id count; the first match
						// is reported and the loop stops.
						if (vo.getType().equalsIgnoreCase("01")
								&& vo.getItemId().equals(mItemId)) {
							Log.d(TAG, "Purchase restored: " + vo.dump());
							PurchaseManager.onSuccessfull(vo.getItemId());
							return;
						}
					}
					// When no entry matches, a "not bought" dialog is shown and PurchaseManager
					// gets no callback.
					mHelper.showIapDialog(sActivity,
							sActivity.getString(R.string.samsung_in_app_purchase),
							sActivity.getString(R.string.samsung_purchase_is_not_bought),
							false, null);
				}
			});
		}
	}

	@Override
	public void consume(String itemId) {
	}

	@Override
	public boolean isPurchased(String itemId) {
		// Always false; ownership is learned only through `restore` and verification callbacks.
		return false;
	}

	// //////////////// LIFECYCLE METHODS /////////

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: {
				if (data != null) {
					Bundle extras = data.getExtras();
					// Starts non-zero, so with no extras the verification branch, which reads
					// RESULT_OBJECT, is never taken.
					int errorCode = 1;
					String errorStr = "";

					if (extras != null) {
						String thirdPartyPackageName = extras.getString("THIRD_PARTY_NAME");
						errorCode = extras.getInt("STATUS_CODE");
						errorStr = extras.getString("ERROR_STRING");

						Log.i(TAG, "3rdParty Name : " + thirdPartyPackageName
								+ "\nItemId        : " + extras.getString("ITEM_ID")
								+ "\nStatusCode    : " + errorCode
								+ "\nerrorString   : " + errorStr);
					} else {
						mHelper.showIapDialog(sActivity,
								sActivity.getString(R.string.samsung_dlg_title_payment_error),
								sActivity.getString(R.string.samsung_msg_payment_was_not_processed_successfully),
								false, null);
					}

					// An OK result with status 0 builds a PurchaseVO from RESULT_OBJECT and
					// verifies it; the verification listener set in `unlock` reports the result.
					// Other statuses show the error string.
					if (Activity.RESULT_OK == resultCode) {
						if (errorCode == 0) {
							PurchaseVO vo = new PurchaseVO(extras.getString("RESULT_OBJECT"));
							mHelper.verifyPurchaseResult(sActivity, vo);
						} else {
							mHelper.showIapDialog(sActivity,
									sActivity.getString(R.string.samsung_dlg_title_payment_error),
									errorStr,
									false, null);
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						mHelper.showIapDialog(sActivity,
								sActivity.getString(R.string.samsung_dlg_title_payment_cancelled),
								sActivity.getString(R.string.samsung_dlg_msg_payment_cancelled),
								false, null);
					}
				}
				break;
			}

			case 2: // getting an account
			{
				if (Activity.RESULT_OK == resultCode) {
					// The account step succeeded, so the chain continues: bind, then
					// `safeInitIap`, then the operation's init listener.
					bindIapService();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					mHelper.dismissProgressDialog();
					mHelper.showIapDialog(sActivity,
							sActivity.getString(R.string.samsung_dlg_title_samsungaccount_authentication),
							sActivity.getString(R.string.samsung_msg_authentication_has_been_cancelled),
							false, null);
				} else {
					// Other result codes only close the progress dialog, without a message.
					mHelper.dismissProgressDialog();
				}
				break;
			}
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		if (null != mHelper) {
			// Running tasks are stopped before disposing; the null assignment then makes
			// `initiateNewOperation` return false until `init` runs again.
			mHelper.stopRunningTask();
			mHelper.dispose();
		}
		mHelper = null;
	}

	public void onRestart() {
	}

	// ======================================================
	// Other implemented methods
	// ======================================================

	@Override
	protected void init(Map<String, String> init) {
		// 1 = test mode, 0 = production mode
		mHelper = SamsungIapHelper.getInstance(sActivity, sIsDebug ? 1 : 0);
	}

	@Override
	public void purchaseCurrency(Map<String, String> info) {
	}

	@Override
	public void toggleDebugPurchase(boolean on) {
		// Uses the same 1/0 mapping as `init` and needs `init` to have set `mHelper` first.
		mHelper.setMode(on ? 1 : 0);
	}
}
