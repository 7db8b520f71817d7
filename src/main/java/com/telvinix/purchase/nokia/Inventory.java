/*
 * Wraps the result of one inventory query from the billing helper family in this package's types,
 * so Nokia store callers get their own sku detail and purchase classes.
 */
package com.telvinix.purchase.nokia;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What one Nokia store inventory query found: product details and owned purchases by sku.
 */
public class Inventory
{
    public final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    public final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Copies every sku detail and purchase of the given inventory into this package's types when
     * it is built, so later changes to the source inventory are not seen here.
     */
    Inventory(com.telvinix.purchase.googlev3.Inventory inventory)
    {
        for (com.telvinix.purchase.googlev3.SkuDetails details : inventory.getAllSkus())
        {
            mSkuMap.put(details.getSku(), new SkuDetails(details));
        }
        for (com.telvinix.purchase.googlev3.Purchase purchase : inventory.mPurchaseMap.values())
        {
            mPurchaseMap.put(purchase.getSku(), new Purchase(purchase));
        }
    }

    public boolean hasPurchase(String sku)
    {
        return mPurchaseMap.containsKey(sku);
    }

    public Collection<SkuDetails> getAllSkus()
    {
        return mSkuMap.values();
    }
}
