/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay.sdk.android.publisher.SponsorPayPublisher).
 * The offer walls are a plain placeholder screen (OfferWallActivity). The virtual currency and
 * unlock servers are kept here in memory, per account (the app and user SponsorPay was started
 * with): what the wall credits, the next currency request reports as the delta.
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SponsorPayPublisher {
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_ITEM_ID = "itemId";
    static final String EXTRA_ITEM_NAME = "itemName";
    private static final String NOT_STARTED = "SponsorPay has not been started";

    private static final Map<String, Double> sCoins = new HashMap<String, Double>();
    private static final Map<String, Double> sReported = new HashMap<String, Double>();
    private static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();

    private SponsorPayPublisher() {
    }

    /**
     * The stayOpen argument is ignored in this stub, so the intent carries no stay-open flag,
     * unlike the SponsorPay SDK, which passes it on to the offer wall screen.
     */
    public static Intent getIntentForOfferWallActivity(Context context, Boolean stayOpen) {
        return new Intent(context, OfferWallActivity.class).putExtra(EXTRA_ACCOUNT, account());
    }

    public static Intent getIntentForUnlockOfferWallActivity(Context context, String itemId, String itemName) {
        return getIntentForOfferWallActivity(context, true).putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ITEM_NAME, itemName);
    }

    /**
     * This stub answers the listener at once on the caller's thread from the in-memory totals,
     * unlike the SponsorPay SDK, which asks its currency server over the network and answers
     * later.
     */
    public static synchronized void requestNewCoins(Context context, SPCurrencyServerListener listener) {
        String account = SponsorPay.getAccount();
        if (account == null) {
            listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse("ERROR_NOT_STARTED", NOT_STARTED));
            return;
        }
        double coins = value(sCoins, account);
        double delta = coins - value(sReported, account);
        sReported.put(account, coins);
        listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
    }

    public static synchronized void requestUnlockItemsStatus(Context context, SPUnlockResponseListener listener) {
        String account = SponsorPay.getAccount();
        if (account == null) {
            listener.onSPUnlockRequestError(new AbstractResponse("ERROR_NOT_STARTED", NOT_STARTED));
            return;
        }
        Map<String, UnlockedItemsResponse.Item> items = new HashMap<String, UnlockedItemsResponse.Item>();
        if (sUnlocked.containsKey(account)) {
            for (String id : sUnlocked.get(account)) {
                items.put(id, new UnlockedItemsResponse.Item(id, true));
            }
        }
        listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(items));
    }

    /** An offer completed on the currency wall. */
    static synchronized void credit(String account, double coins) {
        sCoins.put(account, value(sCoins, account) + coins);
    }

    /** An offer completed on the unlock wall. */
    static synchronized void unlock(String account, String itemId) {
        if (!sUnlocked.containsKey(account)) {
            sUnlocked.put(account, new HashSet<String>());
        }
        sUnlocked.get(account).add(itemId);
    }

    private static String account() {
        String account = SponsorPay.getAccount();
        if (account == null) {
            throw new IllegalStateException(NOT_STARTED);
        }
        return account;
    }

    private static double value(Map<String, Double> map, String account) {
        Double value = map.get(account);
        return value == null ? 0.0 : value;
    }
}
