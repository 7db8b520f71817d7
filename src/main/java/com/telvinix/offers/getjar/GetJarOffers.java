/*
 * Connects the Getjar SDK to the offers manager for earning currency and buying items. init()
 * builds the client and queues the launch intent, onStart() connects, and onConnected starts
 * processing. Getjar intents from launch, background work and earn or purchase results are queued
 * without duplicates. While the client is connected, they are drained on one background thread,
 * and each redeem_voucher intent is redeemed. A successful redemption's signed JSON is parsed on
 * the UI thread, credited by transaction type, and the voucher is confirmed. openCatalog() starts
 * an earn or purchase flow when connected; otherwise it shows a pending resolution or reconnects.
 */
package com.telvinix.offers.getjar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltetor.sdk.GetjarClient;
import com.beltetor.sdk.GetjarConnectionCallbacks;
import com.beltetor.sdk.GetjarConnectionResult;
import com.beltetor.sdk.GetjarVoucherRedeemedResult;
import com.beltetor.sdk.OnGetjarVoucherRedeemedListener;
import com.beltetor.sdk.OnGetjarWorkFinishedListener;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetJarOffers extends AndroidOffers {

	public static GetJarOffers instance = new GetJarOffers();
	
	private static final String TAG = "TelvinixSponsorPayWrapper";
	
	/**
	 * With a single worker thread, each drain of the queue runs after the previous one finishes.
	 */
	private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

	/**
	 * Request codes for startActivityForResult; handleActivityResult dispatches on them.
	 */
	private static final int REQUEST_ENSURE_USER = 901;
	private static final int REQUEST_EARN = 902;
	private static final int REQUEST_PURCHASE = 903;
	
	private static final String PROPERTY_APP_TOKEN 				= "getjar_app_token";
	private static final String GJ_TRANSACTION_TYPE 			= "transaction_type";
	
	private static final String GJ_EARN 						= "EARN";
	private static final String GJ_PURCHASE_UNMANAGED 			= "PURCHASE_UNMANAGED";
	
	private GetjarClient mGetJar;
	
	/**
	 * Set when connecting fails with a resolution. openCatalog shows it once and then clears it.
	 */
	private Intent _pendingResolutionIntent = null;
	/**
	 * Holds Getjar intents waiting to be processed. enqueueGetjarIntent skips duplicates using
	 * contains(), which relies on GetjarIntentWrapper's equals.
	 */
	private LinkedBlockingQueue<GetjarIntentWrapper> _receivedIntents = new LinkedBlockingQueue<GetjarIntentWrapper>();
	private final Object _processIntentsLock = new Object();
	
	private OnGetjarWorkFinishedListener backgroundListener = new OnGetjarWorkFinishedListener() {            

        @Override
        public void onWorkFinished(Intent intent_) {
            Log.d(TAG, "onWorkFinished()");

            enqueueGetjarIntent(intent_);
        }
    };
    
    private OnGetjarVoucherRedeemedListener redeemListener = new OnGetjarVoucherRedeemedListener() {
        @Override
        public void onVoucherRedeemed(int statusCode_, GetjarVoucherRedeemedResult result_) {
            // Copied into finals so that the UI-thread runnable can capture them.
            final int statusCode = statusCode_;
            final GetjarVoucherRedeemedResult result  = result_;
            Log.d(TAG,String.format(Locale.US, "onVoucherRedeemed() statusCode:%1$d", statusCode));

            sActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 0: redeemed successfully, 3: already redeemed
                                if (statusCode == 0) {
                                    // The signed data is a JSON object whose transaction_type
                                    // decides what gets credited.
                                    String signedData_ = result.getSignedTransactionData();
                                    JSONObject jsonData_purchase = new JSONObject(signedData_);
                                    
                                    prcessItem(jsonData_purchase);
                                    
                                    Log.d(TAG,"onVoucherRedeemed() succeeded");
                                }
                                else {
                                	Log.d(TAG,"onVoucherRedeemed(): " + ((statusCode == 3) ? "Voucher Already Redeemed" : "Redeem fail"));
                                }
                            } catch (Exception e) {
                                // Parse or crediting errors are printed and otherwise ignored, so
                                // nothing is credited.
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    };
	
	private GetjarConnectionCallbacks onConnectionListener = new GetjarConnectionCallbacks() {
		@Override
		public void onConnectionFailed(GetjarConnectionResult result) {
			// A failure without a resolution leaves nothing pending, so the next openCatalog
			// simply reconnects.
			if (result.hasResolution()) {
				_pendingResolutionIntent = result.getResolutionIntent();
			}
		}
		
		@Override
		public void onConnected() {
			// Intents queued while disconnected are drained here, because processReceivedIntents
			// does nothing until connected.
			processReceivedIntents();
		}
	};
	
	private void enqueueGetjarIntent(Intent intent) {
        // Intents without the getjar extra are not queued, but they still trigger processing of
        // the existing queue.
        if (intent.getBooleanExtra("getjar", false)) {
            // Enqueue the received getjar intent for processing:
            GetjarIntentWrapper wrapper = new GetjarIntentWrapper(intent);
            if (!_receivedIntents.contains(wrapper)) {
                _receivedIntents.add(wrapper);
            }
        }
        
        // Process the received getjar intents (if any):
        processReceivedIntents();
    }

    private void prcessItem(JSONObject jsonData_purchase) {
        try {
            String tx_type = jsonData_purchase.getString(GJ_TRANSACTION_TYPE);
            // EARN credits currency_key with currency_amount. For example,
            // {"transaction_type":"EARN","currency_key":"gold","currency_amount":50} gives
            // offerInstalled("gold", 50). PURCHASE_UNMANAGED credits developer_product_id with
            // 1.0. Any other type credits nothing, but the voucher is still confirmed.
            if(tx_type.equals(GJ_EARN)) {
                offerInstalled(jsonData_purchase.getString("currency_key"), jsonData_purchase.getLong("currency_amount"));
            }
            else if(tx_type.equals(GJ_PURCHASE_UNMANAGED)) {
            	offerInstalled(jsonData_purchase.getString("developer_product_id"),1.0);
            }
            
            // If any key read earlier is missing, org.json throws JSONException and the voucher is
            // not confirmed.
            mGetJar.confirmVoucher(jsonData_purchase.getString("voucher_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void processReceivedIntents() {
        // While disconnected, nothing is scheduled and intents stay queued until onConnected calls
        // this again.
        if(mGetJar.isConnected()) {
            sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized(_processIntentsLock) {
                            // Intents of any other type are removed here and dropped.
                            while(!_receivedIntents.isEmpty()) {
                                Intent getjarIntent = _receivedIntents.remove().getIntent();
                                // Process an intent specific to the redeem voucher flow
                                String intent_type = getjarIntent.getStringExtra("getjar.intent.type");
                                
                                if (!TextUtils.isEmpty(intent_type) && "redeem_voucher".equals(intent_type)) {
                                    // Redeem the voucher
                                    String voucher_token = getjarIntent.getStringExtra("getjar.voucher_token");
                                    mGetJar.redeemVoucher(voucher_token, 
                                            "A custom string typically used to identify your user and/or transaction", 
                                            redeemListener);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"processReceivedIntents failed",e);
                    }
                }
            });
        }
    }
	
	@Override
	protected void init(Map<String, String> options) {
		String appToken = findParameter(options, PROPERTY_APP_TOKEN);
		
		mGetJar = new GetjarClient.Builder(appToken, sActivity, 
                sActivity.getIntent(),
                backgroundListener,
                onConnectionListener)
                .setAccountPickerTitle("Please pick an account to use with Getjar")
                .create();
		
		// The launch intent is also queued, so a launch carrying Getjar extras is handled once the
		// client connects.
		enqueueGetjarIntent(sActivity.getIntent());
	}

	@Override
	public void onStart() {
		// Connecting starts with the activity, and onConnected then drains the queue.
		mGetJar.connect();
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
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		    // Returning from the resolution screen retries the connection whatever the result
		    // code.
		    case REQUEST_ENSURE_USER: {
		        mGetJar.connect();
		        break;
		    }
	        case REQUEST_EARN:
	        case REQUEST_PURCHASE: {
	            // Only successful earn or purchase results are queued; cancelled ones are ignored.
	            if (resultCode == Activity.RESULT_OK) {
	                enqueueGetjarIntent(data);
	            }
	            break;
	        }
		}
	}
	
	@Override
	public void openCatalog(Map<String, String> options) {
		if(mGetJar.isConnected()) {
		    // isCurrency is true only for the exact string "true". A missing value means a
		    // purchase.
		    boolean isCurrency = (options.get("isCurrency") != null && options.get("isCurrency").compareTo("true") == 0);
            String item_id = options.get("itemId");
            
            if (isCurrency) {
                Intent earnIntent = mGetJar.getEarnIntent(item_id);
                sActivity.startActivityForResult(earnIntent, REQUEST_EARN);
            }
            else {
                String item_name  = options.get("itemName");
                String description = options.get("itemDescription");
                // itemAmount must be a decimal long; Long.parseLong throws on null or malformed
                // text.
                long quantity = Long.parseLong(options.get("itemAmount"));
                
                Intent purchaseIntent = mGetJar.getPurchaseIntent(item_id, item_name, description, quantity);
                sActivity.startActivityForResult(purchaseIntent, REQUEST_PURCHASE);
            }
        }
		else if(_pendingResolutionIntent != null) {
		    sActivity.startActivityForResult(_pendingResolutionIntent, REQUEST_ENSURE_USER);
		    _pendingResolutionIntent = null;
		}
		else {
		    mGetJar.connect();
		}
	}

	@Override
	public boolean isAvailable(Map<String, String> options) {
		// Always reports available, because openCatalog handles connection state itself.
		return true;
	}

}
