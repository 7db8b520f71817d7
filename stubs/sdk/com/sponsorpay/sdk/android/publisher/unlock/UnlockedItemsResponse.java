/*
 * Stand-in for the SponsorPay SDK's unlock server answer
 * (com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse): the items by id.
 */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

public class UnlockedItemsResponse extends AbstractResponse {
    private final Map<String, Item> mItems;

    public UnlockedItemsResponse(Map<String, Item> items) {
        super(null, null);
        mItems = items;
    }

    public Map<String, Item> getItems() {
        return mItems;
    }

    public static class Item {
        private final String mId;
        private final boolean mUnlocked;

        public Item(String id, boolean unlocked) {
            mId = id;
            mUnlocked = unlocked;
        }

        public String getId() {
            return mId;
        }

        public boolean isUnlocked() {
            return mUnlocked;
        }
    }
}
