/*
 * Adapts the billing helper family to the Nokia store. Each public call forwards to the method it
 * extends. The caller's listener is wrapped in an adapter that turns the family's result,
 * inventory and purchase objects into this package's copies before calling back.
 */
package com.telvinix.purchase.nokia;

import android.app.Activity;
import android.content.Context;

import com.telvinix.purchase.googlev3.IabHelper;

import java.util.List;

/**
 * The billing helper for the Nokia store's in-app billing service, which speaks the same protocol
 * as the helper it extends under its own bind action. Its listeners hear this package's result
 * and purchase types. The Nokia service signs nothing for the app to check, so purchases are taken
 * as the service reports them.
 */
public class NokiaIabHelper extends IabHelper
{
    /**
     * The Nokia billing service's bind action and package, handed to the extended helper's
     * constructor.
     */
    private static final String SERVICE_ACTION = "com.nokia.payment.iapenabler.InAppBillingService.BIND";
    private static final String SERVICE_PACKAGE = "com.nokia.payment.iapenabler";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public NokiaIabHelper(Context ctx)
    {
        super(ctx, null, SERVICE_ACTION, SERVICE_PACKAGE);
    }

    /**
     * Any non-empty purchase JSON is accepted, whatever the signature; only null or empty data is
     * refused.
     */
    @Override
    protected boolean verifyPurchase(String signedData, String signature)
    {
        return signedData != null && signedData.length() > 0;
    }

    /**
     * The wrapping listener rebuilds the setup result in this package's result type.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        super.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(com.telvinix.purchase.googlev3.IabResult result)
            {
                listener.onIabSetupFinished(new IabResult(result));
            }
        });
    }

    /**
     * Shorthand that also asks for sku details and adds no extra skus to the query.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener)
    {
        super.queryInventoryAsync(querySkuDetails, moreSkus, new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(com.telvinix.purchase.googlev3.IabResult result,
                    com.telvinix.purchase.googlev3.Inventory inventory)
            {
                // A fresh inventory copy is built from the extended helper's inventory on every
                // query.
                listener.onQueryInventoryFinished(new IabResult(result), new Inventory(inventory));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener)
    {
        super.launchPurchaseFlow(act, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(com.telvinix.purchase.googlev3.IabResult result,
                    com.telvinix.purchase.googlev3.Purchase purchase)
            {
                // A null purchase from the extended helper is passed on as null instead of being
                // wrapped.
                listener.onIabPurchaseFinished(new IabResult(result),
                        purchase == null ? null : new Purchase(purchase));
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        super.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
        {
            @Override
            public void onConsumeFinished(com.telvinix.purchase.googlev3.Purchase consumed,
                    com.telvinix.purchase.googlev3.IabResult result)
            {
                // The caller's listener gets back the very purchase object passed in, not the one
                // the extended helper reports, so it keeps this package's type.
                listener.onConsumeFinished(purchase, new IabResult(result));
            }
        });
    }
}
