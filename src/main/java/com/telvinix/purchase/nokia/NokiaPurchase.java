/*
 * Adapts NokiaIabHelper to the AndroidPurchase interface and keeps a per-SKU purchase state
 * (AVAILABLE, PENDING, PURCHASED) as enum ordinals in a private SharedPreferences file, which
 * isPurchased and consume read. After setup, init queries the full inventory and reports every
 * owned SKU as purchased. startPurchase marks the SKU PENDING and launches the purchase flow; the
 * finish listener records the Purchase in sPurchases and moves the state to PURCHASED or
 * AVAILABLE, and a successful consume resets it to AVAILABLE. Price queries are deduplicated in
 * sQueryList and sent in batches, and a busy or throwing helper is retried later on the main
 * thread through sPostCallback. All state is static, and in debug mode store calls use TEST_SKU
 * while sSkus maps each result back to the id the caller asked for, in request order.
 */
package com.telvinix.purchase.nokia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NokiaPurchase extends AndroidPurchase
{
    /**
     * Stored by ordinal, so reordering these constants changes the meaning of values already saved
     * in preferences.
     */
    private enum PurchaseStates
    {
        AVAILABLE, PENDING, PURCHASED
    };
    
    /// Delay in milliseconds before retrying a request while the helper is busy
    private static final int REQUEST_WAIT_TIME              = 5000;
    /**
     * Name of the private SharedPreferences file that holds one int state per SKU.
     */
    private static final String PURCHASING_STATES               = "PurchasingStates";
    /**
     * Request code for the purchase flow; the result must be forwarded through
     * handleActivityResult.
     */
    static final int RC_REQUEST                             = 12379;
    private static final String TAG                         = "TelvinixNokiaPurchaseWrapper";
    private static final String TEST_SKU                    = "1023608";

    public static final NokiaPurchase instance              = new NokiaPurchase();
    /**
     * Created by init and disposed and nulled by onDestroy; most methods use it without a null
     * check.
     */
    private static NokiaIabHelper sHelper                   = null;
    /**
     * Known Purchase objects by SKU; an inventory query replaces the whole map, the purchase
     * listener adds to it, and consume needs an entry here to proceed.
     */
    private static Map<String, Purchase> sPurchases         = new HashMap<String, Purchase>();
    /**
     * Ids waiting for a price query; a non-empty queue means a request chain is running. Every
     * access is inside synchronized (sQueryList).
     */
    private static Queue<String> sQueryList                 = new LinkedList<String>();
    /**
     * Debug-only FIFO of the ids callers requested; each purchase result polls one id to learn
     * which real id to report.
     */
    private static LinkedList<String> sSkus                 = new LinkedList<String>();

    private NokiaPurchase()
    {
    }
    
    /**
     * doTry runs first; if it throws, startBillingAsyncOperation runs doCatch once after a delay.
     */
    private interface BillingAsyncOperation
    {
        void doTry();
        void doCatch();
    };
    
    private static NokiaIabHelper.QueryInventoryFinishedListener sGotInventoryListener = new NokiaIabHelper.QueryInventoryFinishedListener()
    {
        // Fires after the initial inventory query made by init.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG,"Query inventory finished.");

            // If we failed, do nothing
            if ((result == null) || (inventory == null) || result.isFailure())
            {
                Log.e(TAG,"Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG,"Query inventory was successful.");
            
            // Add all data in dictionary
            sPurchases.clear();
            // Clearing first drops purchases that are no longer owned before the new inventory is
            // copied in.
            sPurchases.putAll(inventory.mPurchaseMap);
            
            for (String sku : inventory.mSkuMap.keySet())
            {
                // Check if succes
                if (inventory.hasPurchase(sku))
                {
                    // Succesfull purahse
                    instance.purchaseSuccessfull(sku);
                }
            }
            
            Log.d(TAG, "Initial inventory query finished.");
            return;
        }
    };
    
    private static NokiaIabHelper.OnIabPurchaseFinishedListener sPurchaseFinishedListener = new NokiaIabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, com.telvinix.purchase.nokia.Purchase purchase)
        {
            Log.d(TAG,"Purchase finished: " + result + ", purchase: " + purchase);                  

            // In debug mode every result counts as a success under TEST_SKU, whatever the result
            // says.
            if (instance.sIsDebug == true)
            {
                Log.d(TAG,"Purchase successful.");
                sPurchases.put(TEST_SKU, purchase);
                instance.purchaseSuccessfull(TEST_SKU);
            }
            else
            {
                if (result.isFailure())
                {
                    Log.e(TAG,"Error purchasing: " + result);
                    // The failure is reported with an empty id, so the AVAILABLE state is written
                    // under the empty key.
                    instance.purchaseFailed("");
                }
                else if (result.isSuccess())
                {
                    // Purchase success
                    Log.d(TAG,"Purchase successful.");
                    String sku = purchase.getSku();
                    
                    sPurchases.put(sku, purchase);
                    
                    instance.purchaseSuccessfull(sku);
                }
            }
        }
    };
    
    /**
     * Returns early when nothing is queued or setup has not finished; the queued ids stay in
     * sQueryList.
     */
    private void asyncRequestPurchaseInfo()
    {
        if (sQueryList.size() == 0 || !sHelper.mSetupDone)
        {
            return;
        }
        
        // While the helper is busy, a background thread waits REQUEST_WAIT_TIME and then posts the
        // retry to the main thread, so the helper is only called from there; this repeats until it
        // is free.
        if (sHelper.mAsyncInProgress)
        {
            Log.d(TAG,"sHelper is busy or broken, wait for a while ");
            
            new Thread(new Runnable(){
                public void run()
                {
                    try
                    {
                        Log.d(TAG,"sHelper is busy, time to try again ");
                        Thread.sleep(REQUEST_WAIT_TIME);
                        
                        sPostCallback.postToMainThread(new Runnable(){
                            public void run() {
                                asyncRequestPurchaseInfo();
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                        Log.d(TAG,"Can't repeat async request!");
                        e.printStackTrace();
                    }
                }
            }).start();
            return;
        }
        else
        {
            Log.d(TAG,"sHelper is free, try to make request");
            
            final ArrayList<String> skus;
            synchronized (sQueryList)
            {
                // A snapshot is taken so ids queued while the request runs are kept. For example,
                // if the queue is [a] and b arrives during the request, a is removed afterwards,
                // leaving [b] for the recursive call below.
                skus = new ArrayList<String>(sQueryList);
            }
            
            startBillingAsyncOperation( new BillingAsyncOperation()
            {
                public void doTry()
                {
                    sHelper.queryInventoryAsync(true, skus, new NokiaIabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                        {
                            processResoponsePurchaseInfo(result, inventory);
                            
                            synchronized (sQueryList)
                            {
                                for (String sku : skus) {
                                    sQueryList.remove(sku);
                                }
                            }
                            
                            // Recursion drains ids queued during the request; it stops when
                            // sQueryList is empty.
                            asyncRequestPurchaseInfo();
                        }
                    });
                }

                // No retry: if doTry throws, the snapshot stays in sQueryList.
                public void doCatch()
                {
                }
            });
        }
    }
    
    private void changePurchaseState(String key, int value)
    {
        SharedPreferences.Editor editor = sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a following readPurchaseState sees the new value.
        editor.commit();
    }
    
    /**
     * Setup is asynchronous; the inventory query starts only after a successful setup, and because
     * doCatch repeats the same query, a throwing first attempt is retried once after the delay.
     */
    private void init(Activity activity)
    {
        sActivity = activity;
        sHelper = new NokiaIabHelper(sActivity);
        sHelper.enableDebugLogging(true);
        
        sHelper.startSetup(new NokiaIabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(TAG, "Setup finished.");
                
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                
                NokiaPurchase.this.startBillingAsyncOperation( new BillingAsyncOperation()
                {
                    @Override
                    public void doCatch()
                    {
                        sHelper.queryInventoryAsync( sGotInventoryListener );
                    }
                    @Override
                    public void doTry()
                    {
                        sHelper.queryInventoryAsync( sGotInventoryListener );
                    }
                });
            }
        });
    }
    
    private void processResoponsePurchaseInfo( IabResult result, Inventory inventory )
    {
        synchronized (sQueryList)
        {
            Log.d(TAG, "Result: " + result.toString());
            
            if (inventory == null)
            {
                Log.d(TAG,"Inventory is null!");
            }
            else
            {
                for (SkuDetails details : inventory.getAllSkus())
                {
                    if ( details != null )
                    {
                        String sku = details.getSku();
                        String displayedPrice = details.getPrice();
                        
                        // Prepare price for display
                        Pattern p = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");  
                        Matcher m = p.matcher(displayedPrice);  
                        displayedPrice = m.replaceAll("$2");
                        
                        // Get price amount
                        Double priceAmount = 0.;
                        
                        try
                        {
                            // The amount is in millionths, so "1990000" becomes 1.99; if parsing
                            // fails, priceAmount stays 0.0.
                            priceAmount = Double.parseDouble(details.getPriceAmount()) / 1000000.;
                        }
                        catch  (Exception e)
                        {
                            
                        }
                        
                        // Add currency to price amount
                        String localPriceAmount = priceAmount.toString();
                        // Produces values such as "1.99USD", or "0.0USD" after a parse failure.
                        localPriceAmount += details.getPriceCurrencyCode();
                        
                        // Init map
                        Map<String,String> productInfo = new HashMap<String, String>();
                        
                        // Add sku
                        productInfo.put( "purchaseId", sku);
                        
                        // Add prepared price
                        productInfo.put( "price", displayedPrice );      
                        
                        // Repons price amount
                        productInfo.put( "priceAmount", localPriceAmount );
                        
                        // Add
                        responseProductInfo( sku, productInfo );
                    }
                }
            }
        }
    }
    
    /**
     * In debug mode the state is reset under TEST_SKU and the failure is reported for the next
     * requested id from sSkus, which is null if the queue is empty.
     */
    private void purchaseFailed(String purchaseId)
    {       
        // In case there is debugging use test offer identifier 
        String realSku = purchaseId;
        
        if (sIsDebug) {
            realSku = TEST_SKU;
        }
        
        changePurchaseState(realSku, PurchaseStates.AVAILABLE.ordinal() );
        
        if (sIsDebug) {
            realSku = sSkus.poll();
            instance.onFail(realSku, -1);
        }
        else
        {
            instance.onFail(purchaseId, -1);            
        }
    }
    
    /**
     * Mirrors purchaseFailed, but stores PURCHASED; in debug mode nothing is reported when sSkus
     * is empty.
     */
    private void purchaseSuccessfull(String purchaseId)
    {    
        String realSku = purchaseId;
        
        // In case there is debugging use test offer identifier 
        if (sIsDebug) {
            realSku = TEST_SKU;
        }

        changePurchaseState( realSku, PurchaseStates.PURCHASED.ordinal() );
        
        if (sIsDebug) {
            realSku = sSkus.poll();
            Log.d(TAG,"[Debug mode] Real sku is: " + realSku);
            if (realSku != null) {
                instance.onSuccessfull(realSku);                
            }
        }
        else
        {
            instance.onSuccessfull(purchaseId); 
        }
    }
    
    private int readPurchaseState( String purchaseID)
    {
        // SKUs never written default to AVAILABLE.
        return sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE).getInt(purchaseID, PurchaseStates.AVAILABLE.ordinal());
    }
    
    /**
     * doTry runs synchronously on the caller's thread. On any exception, a background thread waits
     * 3000 ms (an interrupt only cuts the wait short), then posts doCatch to the main thread and
     * swallows anything it throws.
     */
    private void startBillingAsyncOperation( final BillingAsyncOperation billingOperation )
    {
        try
        {
            billingOperation.doTry();
        }
        catch ( Exception e )
        {
            new Thread(new Runnable(){
                public void run()
                {
                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                   
                    sPostCallback.postToMainThread(new Runnable(){
                       public void run() {
                           try
                           {
                             billingOperation.doCatch();
                           }
                           catch (Exception someOddException)
                           {
                           }
                        }});
                    }
            }).start();
        }
    }
    
    private void startPurchase(String purchaseId)
    {
        String realSku = purchaseId;
        
        // In case there is debugging use test offer identifier 
        if (sIsDebug) {
            realSku = TEST_SKU;
        }
        
        // PENDING is stored before the flow starts, so isPurchased stays false until the listener
        // writes PURCHASED.
        changePurchaseState(realSku, PurchaseStates.PENDING.ordinal());
        
        if (sIsDebug)
        {
            // Queued in request order so the listener can report the caller's id rather than
            // TEST_SKU.
            sSkus.addLast(purchaseId);
        }
        
        sHelper.launchPurchaseFlow(sActivity,
                                   realSku,
                                   RC_REQUEST,
                                   sPurchaseFinishedListener);
    }
    
    public void consume(String purchaseId)
    {
        // In case there is debugging we return test object identifier 
        String realSku = purchaseId;
        
        if (sIsDebug)
        {
            realSku = TEST_SKU;
        }
        
        final Purchase purchase = sPurchases.get(realSku);
        
        if ( purchase != null )
        {
            // Only SKUs in the PURCHASED state are consumed, so PENDING or AVAILABLE SKUs are left
            // untouched.
            if (readPurchaseState(realSku) == PurchaseStates.PURCHASED.ordinal())
            {
                // Only if available for consumption
                final String usedSku = realSku;
                startBillingAsyncOperation( new BillingAsyncOperation() {
                    @Override
                    public void doTry()
                    {
                        sHelper.consumeAsync(purchase, sConsumeFinishedListener);
                        
                    }
                    @Override
                    public void doCatch()
                    {
                        // Calling consume again repeats the lookup and state check, so retries
                        // continue every 3000 ms for as long as doTry keeps throwing and the state
                        // is still PURCHASED.
                        consume(usedSku);
                    } } );
            }
        }
    }
    
    private static NokiaIabHelper.OnConsumeFinishedListener sConsumeFinishedListener = new NokiaIabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            Log.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (result.isSuccess())
            {
                // On success the SKU returns to AVAILABLE, so it can be bought again; the entry in
                // sPurchases is kept. On failure the state stays PURCHASED.
                instance.changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal());
            }
            
            Log.d(TAG,"End consumption flow.");
        }
    };
    
    public void handleActivityResult(int rc, int responseCode, Intent data)
    {
        sHelper.handleActivityResult(rc, responseCode, data);
    } 

    /**
     * parameters only acts as a switch; sActivity must already be set by the base class, because
     * init reassigns it from itself.
     */
    public void init(Map<String,String> parameters)
    {
        if ( parameters != null )
        {
            init(sActivity);
        }
    } 

    public boolean isPurchased(String purchaseId)
    {
        String canCheckFlag = purchaseId;
        
        // In case there is debugging we return test object identifier 
        if (sIsDebug)
        {
            canCheckFlag = TEST_SKU;
        }
        
        // Check in current inventory
        return readPurchaseState( canCheckFlag ) == PurchaseStates.PURCHASED.ordinal();
    } 

    public void onCreate(Bundle savedInstanceState)
    {
    } 

    public void onDestroy()
    {      
        // After this, init must run again before any method that uses sHelper.
        if (sHelper != null) sHelper.dispose();
        sHelper = null;
    } 

    public void onRestart()
    {
    } 

    public void onResume()
    {
    } 

    public void onStart()
    {
    } 

    public void onStop()
    {
    } 

    public void onPause()
    {
    } 

    public void purchaseCurrency(Map<String, String> parameters)
    {
        unlock(parameters);
    } 

    public void queryPurchaseInfo(String purchaseId)
    {
        Log.d(TAG,"New purchase info request: " + purchaseId);

        int cachedCount;
        synchronized (sQueryList)
        {
            // Duplicates are dropped, so an id is queried at most once per batch.
            if (sQueryList.contains(purchaseId)) {
                return;
            }
            
            cachedCount = sQueryList.size();
            sQueryList.add(purchaseId);
        }

        // A request is already running and will pick up the queued id
        if (cachedCount != 0)
            return;
        
        Log.d(TAG,"Start async request.");
        
        asyncRequestPurchaseInfo();
    } 

    public void unlock(Map<String, String> parameters)
    {
        if ( parameters != null )
        {
            startPurchase(parameters.get("purchaseId"));
        }
    } 

    @Override
    public void onSuccessfull(String purchaseId)
    {
        // Forwards to the base class with no extra data.
        super.onSuccessfull(purchaseId, null);        
    }
    
    @Override
    public void onFail(String purchaseId, int errorCode)
    {
        // Forwards to the base class with no extra data.
        super.onFail(purchaseId, errorCode, null);
    }
    
    @Override
    public void onAlreadyPurchased(String purchaseId)
    {
        String canCheckFlag = purchaseId;
        
        if (sIsDebug) {
             // In debug mode the id is replaced by the next requested id from sSkus, which may be
             // null when the queue is empty; that value is both stored and reported.
             canCheckFlag = sSkus.poll();
             Log.d(TAG,"[Debug mode] Real sku is: " + canCheckFlag);
        }
        
        changePurchaseState(canCheckFlag, PurchaseStates.PURCHASED.ordinal() );
        
        super.onAlreadyPurchased(canCheckFlag);
    }
}
