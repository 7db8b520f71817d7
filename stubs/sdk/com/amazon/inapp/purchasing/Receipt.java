/*
 * Stand-in for Amazon's purchase receipt (com.amazon.inapp.purchasing; served by no registry).
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String mSku;
    private final Item.ItemType mItemType;

    Receipt(String sku, Item.ItemType itemType) {
        mSku = sku;
        mItemType = itemType;
    }

    public String getSku() {
        return mSku;
    }

    public Item.ItemType getItemType() {
        return mItemType;
    }
}
