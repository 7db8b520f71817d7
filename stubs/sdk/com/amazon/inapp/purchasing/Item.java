/*
 * Stand-in for Amazon's in-app item kinds (com.amazon.inapp.purchasing; served by no registry).
 * The stand-in store sells entitlements only.
 */
package com.amazon.inapp.purchasing;

/**
 * Only ENTITLED here; the Amazon SDK also has CONSUMABLE and SUBSCRIPTION.
 */
public final class Item {
    public enum ItemType {
        ENTITLED
    }

    private Item() {
    }
}
