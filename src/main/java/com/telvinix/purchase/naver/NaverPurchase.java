/*
 * Wraps the NIAPHelper in-app billing client behind the AndroidPurchase interface. init reads the
 * IAP key from a string resource, creates the helper and starts its asynchronous initialization.
 * unlock and purchaseCurrency start a payment; each successful payment is stored in
 * purchasedProducts and consumed at once, and the consume callback reports success to the base
 * class. queryPurchaseInfo asks for product details and reports one price per valid product
 * through responseProductInfo. purchaseHelper is set only by init and cleared by onDestroy, so
 * payment and query calls must come after init; in debug mode, payment and consume failures fall
 * back to the fixed test purchase.
 */
package com.telvinix.purchase.naver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.NIAPHelperException;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.telvinix.Utils;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NaverPurchase extends AndroidPurchase
{
    private static final String TAG                          = "TelvinixNaverPurchase";

    private static final String APP_CODE                     = "naver_app_code";
    /**
     * Name of the string resource that init reads to get the key for NIAPHelper and for parsing
     * the debug purchase.
     */
    private static final String IAP_KEY                      = "naver_iap_key";
    
    // Test product code used in debug mode
    private static final String TEST_SKU                          = "1000014476";
    /**
     * Fixed purchase record that is parsed with mIapKey when a payment fails in debug mode; its
     * productCode is TEST_SKU, so the consume path reports TEST_SKU.
     */
    private static final String TEST_PURCAHSE_JSON = "{"
        + "\"paymentSeq\": \"abc\","
        + "\"purchaseToken\": \"abc\","
        + "\"purchaseType\": \"APPROVED\","
        + "\"environment\": \"REAL\","
        + "\"packageName\": \"com.example.game.naver\","
        + "\"appName\": \"Farm Frenzy 3. American Pie\","
        + "\"productCode\": \"" + TEST_SKU + "\","
        + "\"paymentTime\": \"0\","
        + "\"nonce\": \"0\","
        + "\"developerPayload\": \"developer payload\""
        + "}";
    
    /**
     * Request code passed to requestPayment; the store's activity result comes back through
     * handleActivityResult.
     */
    private static final int REQUEST_CODE                   = 100;
    
    public static final NaverPurchase instance               = new NaverPurchase();

    private NIAPHelper purchaseHelper                        = null;

    private String mAppCode;
  
    private String mIapKey;

    /**
     * Purchases keyed by product code; payment success and the debug fallback add entries, and
     * consume removes them.
     */
    private HashMap<String, Purchase> purchasedProducts      = new HashMap<String, Purchase>();

    private NIAPHelper.GetProductDetailsListener getProductDetailsListener = new NIAPHelper.GetProductDetailsListener()
    {
        // Each valid product is reported with a price made of the prefix KRW and the integer
        // price, for example 1200 becomes "KRW1200". Invalid products are only logged and get no
        // response.
        public void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts)
        {
            for (Product product : products)
            {
                Log.i(TAG,"--------------------------------------------");
                Log.i(TAG,"Received product info. Name = " + product.getProductName());
                Log.i(TAG,"Received product info. Type = " + product.getProductType());
                Log.i(TAG,"Received product info. Code = " + product.getProductCode());
                Log.i(TAG,"Received product info. Price = " + product.getProductPrice());
                Log.i(TAG,"Received product info. Status = " + product.getProductStatus());
                Log.i(TAG,"--------------------------------------------");
                
                Map<String, String> productInfo = new HashMap<String, String>();
                productInfo.put("price","KRW"+Integer.toString(product.getProductPrice()));
                responseProductInfo( product.getProductCode(), productInfo );
            }

            for (InvalidProduct product : invalidProducts)
            {
                Log.i(TAG,"--------------------------------------------");
                Log.i(TAG,"Received invalid product info. Code = " + product.getProductCode());
                Log.i(TAG,"Received invalid product info. Error Code = " + product.getErrorCode());
                Log.i(TAG,"Received invalid product info. Error Message = " + product.getErrorMessage());
                Log.i(TAG,"--------------------------------------------");
            }
        }

        // Failure is only logged, so no product info is reported for the requested id.
        public void onFail(NIAPHelperErrorType errorType)
        {
            Log.i(TAG,"queryPurchaseInfo failed with error = " + errorType.name());
        }
    };

    private NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener()
    {
        // The purchase is stored and then consumed immediately, so every product is treated as
        // consumable; the caller is notified from consumeListener, not from here.
        public void onSuccess(Purchase purchase)
        {
            purchasedProducts.put(purchase.getProductCode(), purchase);
            
            if (purchasedProducts.containsKey(purchase.getProductCode()))
            {
                purchaseHelper.consumeAsync(purchasedProducts.get(purchase.getProductCode()), consumeListener);
            }
        }

        // Cancellation reports nothing to the base class.
        public void onCancel()
        {
        }

        public void onFail(NIAPHelperErrorType errorType)
        {
            Log.i(TAG,"requestPayment failed with error. Name = " + errorType.name());
            Log.i(TAG,"requestPayment failed with error. Error details = " + errorType.getErrorDetails());
            Log.i(TAG,"requestPayment failed with error. Error code = " + errorType.getErrorCode());
            
            // Test code in case of failure on purchasing product
            if (sIsDebug) {
                // If parsing throws, the containsKey check below skips consumption unless a
                // TEST_SKU entry from an earlier run is still in the map.
                try
                {
                    Purchase purchase = Purchase.parseFromJson(TEST_PURCAHSE_JSON, mIapKey);
                    purchasedProducts.put(TEST_SKU, purchase);
                }
                catch (NIAPHelperException e)
                {
                    e.printStackTrace();
                }
                
                if (purchasedProducts.containsKey(TEST_SKU))
                {
                    purchaseHelper.consumeAsync(purchasedProducts.get(TEST_SKU), consumeListener);                    
                }
            }
        }
    };

    private NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener()
    {
        public void onSuccess(Purchase purchase)
        {
            // Reports success under the product code the store returned, with no extra data.
            onSuccessfull(purchase.getProductCode(), null);
        }

        public void onFail(NIAPHelperErrorType errorType)
        {
            Log.i(TAG,"consumeRequest failed with error = " + errorType.name() + ", but call onSuccesfull for test");
            
            // Outside debug mode a failed consume reports nothing; in debug mode it reports
            // TEST_SKU as a success.
            if (sIsDebug) {
                onSuccessfull(TEST_SKU, null);                
            }
        }
    };

    private String getDeveloperPayload() 
    {
        // The same fixed payload is sent with every payment request.
        return "developer payload";
    }

    /**
     * terminate is called once, and nulling the field makes later calls, and handleActivityResult,
     * do nothing.
     */
    private void releaseHelper()
    {
        Log.i(TAG,"releaseHelper");
        if ( purchaseHelper != null )
        {
            purchaseHelper.terminate();
            purchaseHelper = null;
        }
    }
    
    private void startPurchase(String purchaseId)
    {
        Log.i(TAG,"startPurchase for sku = " + purchaseId);
        
        // Uses the base class's sActivity to show the payment UI; purchaseHelper must already be
        // set by init.
        purchaseHelper.requestPayment(sActivity, purchaseId, getDeveloperPayload(), REQUEST_CODE, requestPaymentListener);
    }

    public void consume(String purchaseId)
    {
        Log.i(TAG,"consume item with sku = " + purchaseId);
        // Only drops the local record; the store consumption already happened in
        // requestPaymentListener.
        purchasedProducts.remove(purchaseId);
    }

    public void handleActivityResult(int rc, int responseCode, Intent data)
    {
        Log.i(TAG,"handleActivityResult");
        // The null check lets activity results that arrive before init or after onDestroy be
        // ignored.
        if ( purchaseHelper != null )
            purchaseHelper.handleActivityResult(rc, responseCode, data);
    }

    /**
     * params is not read; the helper is built from the resource key alone.
     */
    protected void init(Map<String, String> params)
    {
        Log.i(TAG,"init");
        
        mIapKey = Utils.getStringResource(sActivity.getApplicationContext(), IAP_KEY);
        
        purchaseHelper = new NIAPHelper(sActivity, mIapKey);
        
        purchaseHelper.initialize(new NIAPHelper.OnInitializeFinishedListener()
        {
            public void onSuccess()
            {
            }

            public void onFail(NIAPHelperErrorType errorType)
            {
                // If the store app is missing or outdated, the user is sent to install or update
                // it; initialization is not retried here.
                if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE)
                {
                    purchaseHelper.updateOrInstallAppstore(sActivity);
                }

                Log.i(TAG,"initialization failed with error: " + errorType.name());
            }
        });
    }

    public boolean isPurchased(String purchaseId)
    {
        Log.i(TAG,"isPurcahsed");
        // Always returns false; ownership is not tracked across sessions.
        return false;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onDestroy()
    {
        Log.i(TAG,"dispose");
        releaseHelper();
    }

    public void onRestart()
    {
    }

    public void onResume()
    {
        Log.i(TAG,"resume");
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onPause()
    {
        Log.i(TAG,"pause");
    }

    public void purchaseCurrency(Map<String, String> params)
    {
        Log.i(TAG,"purcahseCurrency");
        // Currency purchases use the same payment path as unlock.
        unlock(params);
    }

    public void queryPurchaseInfo(String purchaseId)
    {
        Log.i(TAG,"queryPurchaseInfo for sku: " + purchaseId);
        
        // The helper takes a list, so the single id is wrapped in a one-element list.
        ArrayList<String> products = new ArrayList<String>(Arrays.asList(purchaseId));
        
        purchaseHelper.getProductDetailsAsync(products, getProductDetailsListener);
    }

    public void unlock(Map<String, String> params)
    {
        Log.i(TAG,"unlock");
        
        // A null map is ignored; a map without "purchaseId" passes null as the product code.
        if (params != null) {
            startPurchase(params.get("purchaseId"));
        }
    }
}
