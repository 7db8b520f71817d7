/*
 * Connects Fyber (SponsorPay) rewarded video to the offers manager through one shared instance.
 * init() stores the app id and client token, and onCreate() starts the SDK with them.
 * openCatalog() and isAvailable() both post work to the main thread that asks the SDK for a video
 * intent, and they restart the SDK if that request throws. openCatalog() launches the returned
 * intent and credits each coin delta from the currency server to the last requested item id.
 * isAvailable() blocks its caller for up to ten seconds while a Checker waits for the answer.
 */
package com.telvinix.offers.fyber;

import android.content.Intent;
import android.os.Bundle;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Map;

public final class FyberOffers extends AndroidOffers {

	public static FyberOffers instance = new FyberOffers();
	
	private static final String TAG = "TelvinixFyberWrapper";

	private static final String APPID_KEY = "fyber_app_id";
	private static final String CLIENT_TOKEN_KEY = "fyber_client_token";
	
	private static final String FYBER_ZONE = "zone";
	private static final String FYBER_ITEM_ID = "itemId";
	private static int REQUEST_CODE = 3333;

	private String mAppId;
	private String mClientToken;

	private String mItemId = "";
	
	@Override
	protected void init(Map<String, String> options) {
		mAppId = findParameter(options, APPID_KEY);
		mClientToken = findParameter(options, CLIENT_TOKEN_KEY);
		Log.d(TAG, "Fyber loaded.");
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off the SDK's own reward notification before the SDK starts.
		SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
		// A start failure is swallowed. Any later request that throws tries the start again.
		try {
			SponsorPay.start(mAppId, null, mClientToken, sActivity);
		}
		catch (Exception e) {
		}
		Log.d(TAG, "Fyber started.");
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void openCatalog(Map<String, String> options) {
		Log.d(TAG, "Fyber playRewardVideo.");
		String zone = options.get(FYBER_ZONE);
		// This is kept in a field so that the currency listener, which fires later, can credit the
		// delta to this item. Each call overwrites it.
		mItemId = options.get(FYBER_ITEM_ID);
		// Both options are required. The zone is only logged and is not passed to the SDK.
		if (zone == null || mItemId == null){
			return;
		}
		Log.w(TAG, String.format("openCatalog zone=%s itemId=%s", zone, mItemId));
		sPostCallback.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					SponsorPayPublisher.getIntentForMBEActivity(sActivity,
						new SPBrandEngageRequestListener() {
							@Override
							public void onSPBrandEngageOffersNotAvailable() {
								Log.d(TAG, "Fyber OffersNotAvailable");
							}
							@Override
							public void onSPBrandEngageOffersAvailable(Intent i) {
								// The reward arrives through the currency listener below, not
								// through the activity result.
								sActivity.startActivityForResult(i, REQUEST_CODE);
							}
							
							@Override
							public void onSPBrandEngageError(String error) {
								Log.d(TAG, "Fyber Error " + error);
							}
							
						},
						new SPCurrencyServerListener() {
							@Override
							public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
								Log.e(TAG, "VCS error received - " + response.getErrorMessage());
							}
			
							@Override
							public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
								Log.w(TAG, String.format("onVideoCompleted mItemId=%s value=%s", mItemId, response.getDeltaOfCoins()));
								offerInstalled(mItemId, response.getDeltaOfCoins());
							}
			
						});
				}
				catch (Exception e) {
					// If the request throws, the SDK is restarted and this attempt is abandoned
					// without any callback to the caller.
					try {
						SponsorPay.start(mAppId, null, mClientToken, sActivity);
					} catch (Exception e1) {
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread and records whether an offer is available, then wakes the waiting
	 * isAvailable() through done(). mDone lets the waiter skip wait() when the answer came before
	 * it took the lock.
	 */
	private class Checker implements Runnable{
		public boolean mAvaliable = false;
		public boolean mDone = false;
		
		void done()
		{
			synchronized (Checker.this) {
				mDone = true;
				notify();
			}	
		}
		
		@Override
		public void run() {
			try {
				boolean requested = SponsorPayPublisher.getIntentForMBEActivity(sActivity,
					new SPBrandEngageRequestListener() {
						@Override
						public void onSPBrandEngageOffersNotAvailable() {
							done();
						}
						@Override
						public void onSPBrandEngageOffersAvailable(Intent i) {
							mAvaliable = true;
							done();
						}
				
						@Override
						public void onSPBrandEngageError(String error) {
							done();
						}
				
					});
				// If the request is not made, done() is called here so the waiter does not sit out
				// the full timeout.
				if (!requested){
					done();
				}
			}
			catch (Exception e) {
				try {
					SponsorPay.start(mAppId, null, mClientToken, sActivity);
				} catch (Exception e1) {
				}
				// After a failed request and a restart attempt, the checker still finishes, with
				// mAvaliable left false.
				done();
			}
		}
	}
	
	@Override
	public boolean isAvailable(Map<String, String> options) {
		Checker checker = new Checker();
		try {
			sPostCallback.postToMainThread(checker);
		}
		catch (Exception e) {
			return false;
		}
		
		// mDone is checked under the same lock that done() uses, so a notify() that happened
		// before this thread reached wait() is not missed. The wait lasts at most 10 * 1000 =
		// 10000 ms. On timeout or interrupt, mAvaliable is still false, so false is returned.
		synchronized (checker) {			
			try {
				if(!checker.mDone){
					checker.wait(10 * 1000);
				}
			} catch (InterruptedException e) {
			}
		}
		return checker.mAvaliable;
	}

}
