/*
 * Connects the game's purchase and event requests to an in-app billing helper (IabHelper) and to
 * ZaltatorSDK, and keeps each sku's purchase state in shared preferences. init(config) fills the
 * event-name table and sets up the helper; once setup succeeds, an inventory query replaces
 * mPurchases and mInventory, marks owned skus as PURCHASED and sends price info to the game.
 * unlock marks a sku PENDING and opens the payment menu; the purchase listener and the SDK grant
 * callbacks then call purchaseSuccessfull or purchaseFailed, which store the new state, report to
 * the base class and track an event. consume only acts on skus stored as PURCHASED, and it resets
 * them to AVAILABLE after consumption succeeds. In debug mode the billing calls use TEST_SKU, and
 * mStackDebugSkus is polled for the real sku to report.
 */
package com.telvinix.purchase.zaltator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.googlev3.IabHelper;
import com.telvinix.purchase.googlev3.IabResult;
import com.telvinix.purchase.googlev3.Inventory;
import com.telvinix.purchase.googlev3.Purchase;
import com.telvinix.purchase.googlev3.Security;
import com.telvinix.purchase.googlev3.SkuDetails;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.zaltator.api.ZaltatorListener;
import com.zaltator.api.ZaltatorSDK;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private, so instance is the only object, and the inventory
 * listener reports through instance rather than this.
 */
public final class ZaltatorPurchase extends AndroidPurchase {
	
    public static final ZaltatorPurchase instance = new ZaltatorPurchase();
    
    // key in shared preferences
    private static final String PURCHASING_STATES = "PurchasingStates";
    private static final String TAG = "TelvinixBillingZaltator";
    
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 12379;
    // sku used instead of the real one in debug mode
    private static final String TEST_SKU = "android.test.purchased";

    // public key used to verify signed purchase data
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // key for configuration parameters
    private static final String PARAMETER_PUBLIC_KEY = "public_key";
    
    // The helper object
    private IabHelper mHelper;
	
    // storage for purchases of the user
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    /**
     * Maps the game's event keys to the names passed to ZaltatorSDK.track; init(config) fills it
     * with seven entries, and only when config is non-null.
     */
    private final Map<String, String> mEventNames = new HashMap<String, String>();
	
    // Inventory of the app
    private static Inventory mInventory;
	
    /**
     * Parameter of the "levelUp" event which holds the number of the finished level.
     */
    private static final String LEVEL_NUMBER_PARAMETER = "level_number";
    
    /**
     * Event through which the game can request to start the Zaltator tutorial.
     */
    private static final String START_TUTORIAL = "START_TUTORIAL";
    
	/**
	 * Queue of the real skus in debug mode, where only the test sku
	 * is purchased.
	 */
	private final Queue<String> mStackDebugSkus = new LinkedList<String>();
	
    /**
     * Callback that notifies when a purchase is finished.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
    	new IabHelper.OnIabPurchaseFinishedListener() {
	
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	
			// When purchase is null, productId stays the empty string, so purchaseFailed gets ""
			// rather than null.
			String productId = "";
			if ( purchase != null ) {
				productId = purchase.getSku();
			}
	
			// In debug mode the result is not inspected: the purchase is stored under TEST_SKU and
			// reported as a success, and purchaseSuccessfull then reports the real sku polled from
			// mStackDebugSkus.
			if (sIsDebug) {
	
				Log.d(TAG, "Purchase successful.");
				mPurchases.put(TEST_SKU, purchase);
				purchaseSuccessfull(TEST_SKU, null);

			} else {
				
				// Carries the response code and message, the signed JSON and its signature, plus
				// title and price details when mInventory knows the sku.
				PurchaseMessage response = buildPurchaseMessage(result, purchase);  
				
				if (result.isFailure()) {
					Log.e(TAG, "Error purchasing: " + result);
					purchaseFailed(productId);
					return;
				}
	
				Log.d(TAG, "Purchase successful.");
	
	
				// Cached so that consume can later find the Purchase object for this sku.
				mPurchases.put(productId, purchase);				
				purchaseSuccessfull(productId, response);
	
			}
	
		}
	};

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        
    	/**
        * Called when the inventory query is complete
        */
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            
            // On failure, mPurchases and mInventory keep their previous contents.
            if (result == null || inventory == null || result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            
            Log.d(TAG, "Query inventory was successful.");

            // Clear then putAll replaces the cache with the purchases the store reports now, so
            // items consumed elsewhere drop out.
            mPurchases.clear();
            mPurchases.putAll(inventory.mPurchaseMap);
            
            ZaltatorPurchase.mInventory = inventory;
            
            // Every queried sku that is owned goes through onAlreadyPurchased, which writes
            // PURCHASED to preferences before notifying the base class.
            for (String sku : inventory.mSkuMap.keySet()) {
            	if (inventory.hasPurchase(sku)) {
            	       instance.onAlreadyPurchased(sku);
            	}
			}

            // Price info is pushed for every sku with details, whether it is owned or not.
            for (SkuDetails skuDetails : ZaltatorPurchase.mInventory.getAllSkus()) {
            	if (skuDetails != null) {
	            	// Game has the information about price in the UI
	            	// so need to notify it about additional information
	            	// on application level. And this meta information will be
	            	// used by payment logics.
	            	instance.processResoponsePurchaseInfo(skuDetails.getSku());
            	}
			}                                    

            Log.d(TAG, "Initial inventory query finished.");
         }
    };
	
    /**
     * Callback that notifies when a consummation is finished.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	
			// Only a successful consumption resets the state; on failure the sku stays PURCHASED,
			// so consume can be called for it again.
			if (result.isSuccess()) {
				// successfully consumed, so write the record which tells
				// that this item is available for purchasing again.
	
				changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal()); 
			}
			Log.d(TAG, "End consumption flow.");
		}
	
	};
    
    private ZaltatorPurchase() {

    }
    /**
     * The id is set only when sku details are found, so the message for an sku unknown to the
     * inventory has no id or price fields.
     */
    private PurchaseMessage buildPurchaseMessage(IabResult result, Purchase purchase) {    	
    	PurchaseMessage response = PurchaseMessage.create().setBilling("Zaltator");
		if ( result != null ) {
			response.setErrorCode(result.getResponse());
			response.setErrorMessage(result.getMessage());
		}		
		if ( purchase != null ) {
			response.setData(purchase.getOriginalJson());
			response.setSignature(purchase.getSignature());
			SkuDetails skuDetails = mInventory != null ? mInventory.getSkuDetails(purchase.getSku()) : null;
			if ( skuDetails != null ) {
				response.setId(purchase.getSku());
				response.setTitle(skuDetails.getTitle());
				response.setDescription(skuDetails.getDescription());
				response.setPrice(skuDetails.getPrice());
				response.setPriceAmount(skuDetails.getPriceAmount());
				response.setCurrencyCode(skuDetails.getPriceCurrencyCode());
			}
		}
		return response;
    }

    /**
     * Stores the state ordinal under the sku in a private preferences file; apply() writes in the
     * background. sActivity must already be set.
     */
    private void changePurchaseState(String productId, int state) {
        SharedPreferences.Editor editor = 
        	sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE).edit();
        editor.putInt(productId, 
        		state);
        editor.apply();
    }

    /**
     * The helper is set up asynchronously; the inventory is queried only after setup reports
     * success, and the SDK is registered straight away.
     */
    private void init(String publicKey) {
        mHelper = new IabHelper(sActivity, publicKey);
        mHelper.enableDebugLogging(true);
		
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                	Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                
                // Routed through startBillingAsyncOperation so that an exception from the query
                // triggers one delayed retry on the main thread; both branches issue the same
                // query.
                startBillingAsyncOperation(new BillingAsyncOperation() {
					
					@Override
					public void doTry() {
						ZaltatorPurchase.this.mHelper.queryInventoryAsync(true, mSkuContainer, ZaltatorPurchase.this.mGotInventoryListener);						
					}

                    @Override
                    public void doCatch() {
                        ZaltatorPurchase.this.mHelper.queryInventoryAsync(true, mSkuContainer, ZaltatorPurchase.this.mGotInventoryListener);
                    }
				});
            }
        });

        ZaltatorSDK.onCreate(sActivity, new ZaltatorListener() {
			
			@Override
			public void grantCredits(String requestId, String signedData, String signature) {
			
				boolean resultSuccessful = false;
				
				// Credits are parsed and granted only after the signature over signedData checks
				// out against BASE64_PUBLIC_KEY.
				if ( Security.verifyPurchase(BASE64_PUBLIC_KEY, signedData, signature) ) { 

					Map<String, String> purchaseInformation = new HashMap<String, String>();
					// For {"productId":"gems","amount":50} the map gets product_id "gems" and
					// amount "50"; a missing amount gives "0" through optInt's default. If parsing
					// throws, the map stays partly filled but is still forwarded.
					try {
						JSONObject object = new JSONObject(signedData);
						String productId = object.optString("productId");
						String amountCreated = Integer.toString(object.optInt("amount"));
						purchaseInformation.put("product_id", productId);
						purchaseInformation.put("amount", amountCreated);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					onCustomBillingResponse(purchaseInformation);
					resultSuccessful = true;
					
				}

				// The SDK always gets an answer for requestId: true only if verification passed.
				ZaltatorSDK.grantResult(requestId, resultSuccessful);
			}
			
			@Override
			public void grantSku(String requestId, String signedData, String signature) {

				boolean resultSuccessful = false;
				if ( Security.verifyPurchase(BASE64_PUBLIC_KEY, signedData, signature) ) { 
					// Stays "" if parsing fails; optString also returns "" when productId is
					// absent.
					String purchaseId = "";
					try {
						JSONObject object = new JSONObject(signedData);
						purchaseId = object.optString("productId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reported with a null message, unlike helper purchases, which carry a
					// PurchaseMessage.
					purchaseSuccessfull(purchaseId, null);
					resultSuccessful = true;
				}

				ZaltatorSDK.grantResult(requestId, resultSuccessful);

			}
			
			@Override
			public void onIncomingNotification(Bundle extras) {
				Log.i("ZALTATOR", "OnIncomingInformation. Incoming extras = "+ extras.toString());

				ZaltatorSDK.showNotification(sActivity, extras);
			}
			
			@Override
			public void onZaltatorClosed(Context ctx, ZaltatorExitCodes reasonCode, String data) {
				super.onZaltatorClosed(ctx, reasonCode, data);
				// When the SDK closes asking for the native store, data is used as the sku for a
				// helper purchase flow; its result comes back through handleActivityResult to
				// mPurchaseFinishedListener.
				if (reasonCode == ZaltatorListener.ZaltatorExitCodes.START_NATIVE_STORE) {

					mHelper.launchPurchaseFlow(sActivity,
							// purchaseId
							data,
							"inapp", 
							RC_REQUEST, 
							mPurchaseFinishedListener, 
							"");
				}
			}
		});

		// The helper gets the same key that the grant callbacks use for verification.
		mHelper.setZaltatorSignaturePublicKey(BASE64_PUBLIC_KEY);
				
    }

    /**
     * Translates the game's event key through mEventNames before tracking it.
     */
    private void onEvent(String name) { 
    	Log.i(TAG, "event "+ mEventNames.get(name)+ " tracked");
    	
        ZaltatorSDK.track(sActivity.getApplicationContext(), mEventNames.get(name));
    	
    }

    /**
     * Tracks the "levelUp" event with the finished level passed
     * as the "current_level" parameter.
     *  
     * @param levelFinished the level which is already finished.
     */
    private void onLevelFinished (String levelFinished ) {
    	// With org.json, putting a null value removes the key, so a null level is sent as an empty
    	// object.
    	JSONObject information = new JSONObject();
		
    	try {
			information.put("current_level", levelFinished);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "levelUp for level "+ information.toString()+ " tracked");
		
		ZaltatorSDK.track(sActivity.getApplicationContext(), "levelUp", information);
    }
    
    private void processResoponsePurchaseInfo(String purchaseId) {
    	
    	if ( mInventory == null ) {
    		Log.d(TAG, "Inventory is null!");
    		return;
    	}
    	
        SkuDetails skuDetails = mInventory.getSkuDetails(purchaseId);
        if ( skuDetails != null ) {
        	
        	String price = skuDetails.getPrice();
        	// The whole price string matches once and is replaced by its numeric group, e.g.
        	// "$0.99" gives "0.99" and "€ 4,99" gives "4,99".
        	Pattern pattern = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");
        	Matcher result = pattern.matcher(price);
        	price = result.replaceAll("$2");
        	
        	Map<String, String> information = new HashMap<String, String>();
        	
		    information.put("purchaseId", purchaseId);
		    information.put("price", price);

		    // The game receives a map with the keys purchaseId and price.
		    instance.responseProductInfo(purchaseId, information);
        	
        }
    	
    }
    
    private void purchaseFailed(String sku) {
    	// The failed sku returns to AVAILABLE, so isPurchased is false and a new purchase can
    	// start.
    	changePurchaseState(sIsDebug ? TEST_SKU : sku, PurchaseStates.AVAILABLE.ordinal());
		if (sIsDebug) {
			String skuCurrent = mStackDebugSkus.poll();
			Log.e(TAG, "Here 1");
			onFail(skuCurrent, -1, null);
		}
		else {
			Log.e(TAG, "Here 2");
			onFail(sku, -1, null);
		}
		
		onEvent("PLAYSTORE_PURCHASE_FAILURE");
		
	}
    
	private void purchaseSuccessfull(final String sku,final PurchaseMessage purchaseInfo) {
		
		// The state is written before the game is told, so isPurchased is already true inside
		// onSuccessfull.
		changePurchaseState(sIsDebug ? TEST_SKU : sku, PurchaseStates.PURCHASED.ordinal());
		
		if (sIsDebug) { 
			String skuCurrent = mStackDebugSkus.poll();
			Log.d(TAG, "[Debug mode] Real sku is: " + skuCurrent);
			
			// In debug mode nothing is reported when no real sku is queued.
			if ( skuCurrent != null ) {
				onSuccessfull(skuCurrent, purchaseInfo);
			}

		} else {
			onSuccessfull(sku, purchaseInfo);
		}
		
		onEvent("PLAYSTORE_PURCHASE_SUCCESS");
	}

    /**
     * Reads the stored processing state of the purchase of an inapp-product.
     * 
     * @param sku the sku of inapp-product
     * @return ordinal of the stored purchase state
     */
    private int readPurchaseState(String sku) {
        SharedPreferences prefs = sActivity
                .getSharedPreferences(PURCHASING_STATES,
                Context.MODE_PRIVATE);

        // Skus never stored read as AVAILABLE.
        return prefs.getInt(sku, PurchaseStates.AVAILABLE.ordinal());    	
    }
    
	/**
	 * Runs doTry on the calling thread; if it throws, a new thread sleeps 3000 ms and then posts
	 * doCatch to the main thread through sPostCallback. Exceptions thrown from doCatch are only
	 * printed.
	 */
	private void startBillingAsyncOperation (final BillingAsyncOperation billingOperation) {
		
		try {
			billingOperation.doTry();
		} catch (Exception e) {
			// retry on the main thread after a delay

			Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	sPostCallback.postToMainThread(new Runnable() {						
						@Override
						public void run() {
							try {
								billingOperation.doCatch();
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
					});
	            }
	        });
			thread.start();  
		
		}
	}
	
    /**
     * The payment menu is opened for TEST_SKU in debug mode; the state is marked PENDING under
     * that same sku first.
     */
    private void startPurchase(String sku) {
        Log.i(TAG, "Starting purchase with SKU: " + sku);
        final String skuCurrent;
        
        if (sIsDebug) {
        	skuCurrent = TEST_SKU;
        } else {
        	skuCurrent = sku;
        }
		
		changePurchaseState(skuCurrent, PurchaseStates.PENDING.ordinal());
		  		
		
		mHelper.launchChoosePaymentMethodMenu(sActivity, skuCurrent, true);
		
		onEvent("PLAYSTORE_PURCHASE_STARTED");
    }

    private void startTutorial() {
    	// Posted to the main thread because the SDK opens its UI from sActivity.
    	sPostCallback.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				ZaltatorSDK.startZaltatorCenter(sActivity);
			}
		});
    }
    
    @Override
	public void consume(String sku){
		
		if (sIsDebug) {
			sku = TEST_SKU;
		}
		
		final Purchase purchase = mPurchases.get(sku);
		
		// Both conditions are needed: a cached Purchase to hand to the helper and a stored
		// PURCHASED state. Otherwise the call does nothing.
		if (purchase != null && readPurchaseState(sku) == PurchaseStates.PURCHASED.ordinal()) {
			 
			final String skuCurrent = sku;
			
            startBillingAsyncOperation(new BillingAsyncOperation() {
					
                @Override
				public void doTry() {
	            	ZaltatorPurchase.this.mHelper.consumeAsync(purchase, ZaltatorPurchase.this.mConsumeFinishedListener);
				}

                @Override
                public void doCatch() {
                	// The retry runs the whole method again, so the cache and the stored state are
                	// checked afresh after the delay.
                	ZaltatorPurchase.this.consume(skuCurrent);
                }
			});
	        
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// The Zaltator SDK gets the result first; the billing helper only sees results the SDK does
		// not handle.
		if (!ZaltatorSDK.handleActivityResult(sActivity, requestCode, resultCode, data)) {
	        // Pass on the activity result to the helper for handling
	        mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only a non-null config fills the event table and starts the helper and the SDK; the key
	 * comes from the "public_key" entry through findParameter.
	 */
	@Override
	public void init(Map<String, String> config) {
		
		if (config != null) {
			
			mEventNames.put("GAME_INITIALIZED", "gameInitialized");
			mEventNames.put("GAME_STARTED", "gameStarted" );
			mEventNames.put("MATCH_LOST", "matchLost"); 
			mEventNames.put("SHOP_ENTERED", "shopEntered");
			mEventNames.put("PLAYSTORE_PURCHASE_STARTED", "storeStarted");
			mEventNames.put("PLAYSTORE_PURCHASE_SUCCESS", "storeSuccess");
			mEventNames.put("PLAYSTORE_PURCHASE_FAILURE", "storeFailed");

			String publicKey = findParameter(config, PARAMETER_PUBLIC_KEY);
			init(publicKey);
		}
	}
	
	@Override
    public boolean isPurchased(String sku) {
		 // In debug mode every sku shares the single TEST_SKU state.
		 if (sIsDebug) {
			 sku = TEST_SKU;
		 }

        return readPurchaseState(sku) == PurchaseStates.PURCHASED.ordinal();
	}

	@Override
	protected void onAlreadyPurchased(String purchaseId) {

		// In debug mode the owned TEST_SKU is credited to the next queued real sku instead.
		if (sIsDebug) {
			String skuCurrent = mStackDebugSkus.poll();
			Log.d(TAG, "[Debug mode] Real sku is: " + skuCurrent);
			purchaseId = skuCurrent;
		}		
		changePurchaseState(purchaseId, PurchaseStates.PURCHASED.ordinal());
		
		super.onAlreadyPurchased(purchaseId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
		// SDK lifecycle calls are wrapped so that an exception is printed instead of reaching the
		// activity.
		try {
			ZaltatorSDK.onDestroy(sActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(String event, Map<String, String> info) {

		// "levelUp" takes its level from level_number, START_TUTORIAL opens the SDK center, and
		// every other event goes through the name table.
		if ("levelUp".equals(event)) {

			onLevelFinished(info.get(LEVEL_NUMBER_PARAMETER));

		} else if (START_TUTORIAL.equals(event)){			 
			startTutorial();
		} else {
			onEvent(event);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			ZaltatorSDK.onNewIntent(sActivity, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
        Log.d(TAG, "pause");
        
        try {
			ZaltatorSDK.onPause(sActivity);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
        Log.d(TAG, "resume");
        
        try {
			ZaltatorSDK.onResume(sActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void purchaseCurrency(Map<String, String> config) {
		// A currency purchase takes the same path as unlocking an item.
		unlock(config);
	}
	
    @Override
    public void queryPurchaseInfo(String sku) {	
    	super.queryPurchaseInfo(sku);
    	// Does nothing more than the base call when no inventory has been loaded yet.
    	processResoponsePurchaseInfo(sku);
    }
    
	@Override
	public void refreshPurchasesInfo() {
        Log.d(TAG, "Setup successful. Refresh inventory.");

        
	       // Repeats the query done after setup, so mPurchases, mInventory and the stored states
	       // are refreshed the same way.
	       startBillingAsyncOperation(new BillingAsyncOperation() {
				
				@Override
				public void doTry() {
					ZaltatorPurchase.this.mHelper.queryInventoryAsync(true, mSkuContainer, ZaltatorPurchase.this.mGotInventoryListener);						
				}

                @Override
                public void doCatch() {
                    ZaltatorPurchase.this.mHelper.queryInventoryAsync(true, mSkuContainer, ZaltatorPurchase.this.mGotInventoryListener);
                }
			});
	}

	@Override
	public void unlock(Map<String, String> config) {
		if (config != null) {
			// The sku is read from the "purchaseId" entry of config.
			startPurchase(config.get("purchaseId"));
		}
	}
		
	/**
	 * doTry is the first attempt; doCatch is the delayed retry run by startBillingAsyncOperation.
	 */
	private interface BillingAsyncOperation {
		void doTry();
		void doCatch();
	}

    /**
     * Ordinals are persisted (AVAILABLE 0, PENDING 1, PURCHASED 2), so reordering the constants
     * would change the meaning of stored values.
     */
    private enum PurchaseStates {AVAILABLE, PENDING, PURCHASED}
}
