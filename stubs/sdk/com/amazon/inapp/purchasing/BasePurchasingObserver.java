/*
 * Stand-in for Amazon's in-app purchasing observer base (com.amazon.inapp.purchasing, version 1;
 * served by no registry): PurchasingManager hands its answers to these methods, which the app
 * overrides; the base ignores them.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
