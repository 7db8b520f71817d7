/*
 * Stand-in for Amazon's in-app purchasing manager (com.amazon.inapp.purchasing, version 1; served
 * by no registry). It answers from the shared store account standin.BillingStore, so it is unpaid
 * until a test's own call sets that store to pay: a purchase of an owned item is already entitled,
 * of an unknown one an invalid sku, otherwise successful only while the store pays, else failed.
 * Purchase updates hand over the entitlements bought since the offset. Answers reach the
 * registered observer on the main thread after the request has returned, as a sandbox.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.BillingStore;

public final class PurchasingManager {
    private static BasePurchasingObserver sObserver;

    private PurchasingManager() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void registerObserver(final BasePurchasingObserver observer) {
        sObserver = observer;
        post(new Runnable() {
            @Override
            public void run() {
                // Always reports sandbox mode, unlike Amazon's SDK, which passes false in the live
                // store.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse response;
        if (BillingStore.owns(sku)) {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
        } else if (BillingStore.product(sku) == null) {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
        } else if (BillingStore.buy(sku)) {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                    new Receipt(sku, Item.ItemType.ENTITLED));
        } else {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        final BasePurchasingObserver observer = sObserver;
        post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onPurchaseResponse(response);
                }
            }
        });
        return requestId;
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        List<String> owned = BillingStore.owned();
        Set<Receipt> receipts = new LinkedHashSet<Receipt>();
        for (String sku : owned.subList(Math.min(offset.position(), owned.size()), owned.size())) {
            receipts.add(new Receipt(sku, Item.ItemType.ENTITLED));
        }
        // Revoked SKUs are always empty and isMore always false, unlike Amazon's SDK, which pages
        // and reports revocations.
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
                Collections.<String>emptySet(), new Offset(owned.size()), false);
        final BasePurchasingObserver observer = sObserver;
        post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onPurchaseUpdatesResponse(response);
                }
            }
        });
    }
}
