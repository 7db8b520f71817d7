/*
 * Adapter that opens SponsorPay offer walls and polls for rewards in the background. openCatalog
 * starts the SDK, opens either a currency wall or an item-unlock wall, records the request in
 * sItemsList and starts the polling task. Each polling pass walks sItemsList: currency entries ask
 * for new coins, and item entries ask for unlock status. Every reward goes through offerInstalled,
 * which also resets the poll interval. Currency entries are saved to shared preferences in
 * onDestroy and restored in init so that polling resumes in a later run. The user id is cached in
 * the same preferences.
 */
package com.telvinix.offers.sponsorpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SponsorPayOffers extends AndroidOffers {

    /**
     * Set in init through findParameter, which throws if a value is missing from both the
     * parameters and the resources.
     */
    private static String sSecurityToken, sAppId;
    private final static String PROPERTY_SECURITY_TOKEN = "sponsor_pay_security_token";
    private final static String PROPERTY_APP_ID = "sponsor_pay_app_id";
    private final static String TAG = "TelvinixSponsorPayWrapper";
    /**
     * Set after a wall activity starts and cleared when request code 255 comes back, so a second
     * open request is refused while a wall is showing.
     */
    private final static AtomicBoolean sIsOfferWallOpen = new AtomicBoolean(false);
    /**
     * Keyed by app id, so a later catalog for the same app id replaces the earlier entry. The
     * polling thread iterates this map while the main thread and listeners add and remove entries.
     */
    private static Map<String, OffersItem> sItemsList = new ConcurrentHashMap<String, OffersItem>();
    private static CheckAsyncTask sAsyncTask;
    private static int mResumeCount;
    /**
     * Poll delay in milliseconds. It drops to 3000 after a catalog opens and returns to 10000
     * after any reward.
     */
    private static int sCheckInterval = 10000; 
    private static String sUserId = null; 

    public static SponsorPayOffers instance = new SponsorPayOffers();

    private final static String PREFERENCES = "sponsor_pay_preferences";
    private final static String CURRENCY_TO_REQUEST = "currency_list";
    private final static String VERSION_STAMP = "version";
    /**
     * Must match the catalog's version parameter, or openCatalog throws. It must also match the
     * saved stamp, or restoreCurrencies loads nothing.
     */
    private final static String VERSION_VALUE = "20130729";
    private final static String PREFERENCES_USER_ID = "user_id";

    /**
     * Only the static instance is created, and the manager registers it by name.
     */
    private SponsorPayOffers() {
        sAsyncTask = new CheckAsyncTask();
    }
    
    @Override
    public void init(Map<String, String> parameters) {
        sSecurityToken = findParameter(parameters, PROPERTY_SECURITY_TOKEN);
        sAppId = findParameter(parameters, PROPERTY_APP_ID);
        restoreCurrencies();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        saveCurrenciesToRestore();
    }

    @Override
    public void openCatalog(Map<String, String> params) {
        boolean isCurrency = false;
        if (params.get("isCurrency") != null) {
            if (params.get("isCurrency").compareTo("true") == 0) {
                isCurrency = true;
            }
        }
        String appId = params.get("appId");
        String appName = params.get("appName");
        String aitemId = params.get("itemId");
        String itemName = params.get("itemName");
        String version = params.get("version");
        String userId = params.get("userId");
        // A non-empty userId from the game replaces the cached id for the rest of the process. It
        // is not written to preferences.
        if (userId != null && !userId.isEmpty())
        {
            sUserId = userId;
        }
        if (!VERSION_VALUE.equals(version)) {
            throw new IllegalStateException("Invalid SponsorPay version. Check parameters.");
        }
        SponsorPay.start(appId, getUserID(), appName, sActivity.getApplicationContext());
        if (isCurrency) {
            openCurrencyOfferWall();
        } else {
            openOfferWall(aitemId, itemName);
        }
        // The entry is tracked even if the wall was already open or could not be opened.
        sItemsList.put(appId, new OffersItem(appId, appName, aitemId, itemName, isCurrency));
        // Polling speeds up while the user may be completing an offer. Any reward restores the
        // slower interval.
        sCheckInterval = 3000;
        // The task is started only when it is not already running.
        if (sAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            sAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void requestCurrency(final String id, final String name) {
        SPCurrencyServerListener mSPCurrencyServerListener = new SPCurrencyServerListener() {

            public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse deltaOfCoinsResponse) {
                double deltaOfCoins = deltaOfCoinsResponse.getDeltaOfCoins();
                Log.v(TAG, "Add " + deltaOfCoins + " to balance. Id: " + id + ". Name: " + name);
                // The id reported is the app id that this entry was requested with.
                offerInstalled(id, deltaOfCoins);
            }

            public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
                Log.e(TAG, "Error has occured. Code:  " + response.getErrorCode() + ". Message: " + response.getErrorMessage());
            }
        };

        try {
            Log.i(TAG, "Request. Id: " + id + ". Name: " + name);
            // The SDK is started again with this entry's app id before each coin request, because
            // entries can belong to different app ids.
            SponsorPay.start(id, getUserID(), name, sActivity.getApplicationContext());
            SponsorPayPublisher.requestNewCoins(sActivity.getApplicationContext(), mSPCurrencyServerListener);
        } catch (RuntimeException e) {
        }
    }

    private void restoreCurrencies() {
        SharedPreferences pref = sActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!VERSION_VALUE.equals(pref.getString(VERSION_STAMP, ""))) {
            return;
        }
        String currencies = pref.getString(CURRENCY_TO_REQUEST, "");
        // Saved as a flat comma list of app id and name pairs. For example, "a1,Game,a2,Other"
        // splits into four parts and restores two currency entries. An odd number of parts
        // restores nothing.
        String[] parts = currencies.split(",");
        if (!(parts.length % 2 == 0)) {
            return;
        }
        for (int i = 0; i < parts.length; i += 2) {
            // Restored entries are currency entries only, with empty item fields.
            sItemsList.put(parts[i], new OffersItem(parts[i], parts[i + 1], "", "", true));
        }
    }

    private void saveCurrenciesToRestore() {
        SharedPreferences pref = sActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String offers = "";
        for (Map.Entry<String, OffersItem> entry : sItemsList.entrySet()) {
            OffersItem offer = entry.getValue();
            // Item entries are not saved, so only currency polling survives into a later run.
            if (offer.mIsCurrency) {
                if (offers.length() > 0) {
                    offers += ",";
                }
                offers += offer.mAppId + "," + offer.mAppName;
            }
        }
        editor.putString(CURRENCY_TO_REQUEST, offers);
        editor.putString(VERSION_STAMP, VERSION_VALUE);
        editor.commit();
        Log.d(TAG, "Currencies has been saved: " + offers);
    }

    @Override
    public boolean isAvailable(Map<String, String> arg0) {
        return true;
    }

    private static boolean isOfferWallOpen() {
        return sIsOfferWallOpen.get();
    }

    private static void onOfferWallClosed() {
        Log.d(TAG, "Offerwall closed!");
        sIsOfferWallOpen.set(false);
    }

    /**
     * The id comes from the one openCatalog passed, then from the stored id. Failing both, a new
     * one is made and saved for later runs: a random UUID in debug mode, otherwise Build.SERIAL.
     */
    private String getUserID() {
        String userId;
        if(sUserId != null)
        {
            userId = sUserId;
        }
        else {
            SharedPreferences pref = sActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            userId = pref.getString(PREFERENCES_USER_ID, "");
            if (userId == null || userId.length() == 0)
            {
                if (isDebugMode()) {
                    userId = UUID.randomUUID().toString();
                } else
                {
                    userId = Build.SERIAL;
                }
                Editor editor = pref.edit();
                editor.putString(PREFERENCES_USER_ID, userId);
                editor.commit();
                Log.d(TAG, "New guid is: " + userId);
            }
        }
        return userId;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 255 is the request code that both wall openers pass to startActivityForResult.
        if (requestCode == 255) {
            onOfferWallClosed();
        }
    }

    private void openOfferWall(String itemId, String itemName) {
        if (sActivity == null) {
            Log.w(TAG, "openOfferWall(): SponsorPay does not started");
            return;
        }
        if (isOfferWallOpen()) {
            Log.w(TAG, "OfferWall already open");
            return;
        }

        try {
            Intent intent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(sActivity.getApplicationContext(), itemId, itemName);
            sActivity.startActivityForResult(intent, 255);
            sIsOfferWallOpen.set(true);
        } catch (Throwable e) {
            Log.e(TAG, "openOfferWall(): can't get intent: " + e.getMessage());
        }
    }

    private void openCurrencyOfferWall() {
        if (sActivity == null) {
            Log.w(TAG, "openOfferWall(): SponsorPay does not started");
            return;
        }
        if (isOfferWallOpen()) {
            Log.w(TAG, "OfferWall already open");
            return;
        }
        try {
            Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(sActivity.getApplicationContext(), true);
            sActivity.startActivityForResult(intent, 255);
            sIsOfferWallOpen.set(true);
        } catch (Throwable e) {
            Log.e(TAG, "openOfferWall(): can't get intent: " + e.getMessage());
        }
    }

    private class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs until interrupted. sCheckInterval is read again on each pass, so a change
                // takes effect after the current sleep.
                while (true) {
                    for (Map.Entry<String, OffersItem> entry : sItemsList.entrySet()) {
                        OffersItem offer = entry.getValue();
                        if (offer.mIsCurrency) {
                            requestCurrency(offer.mAppId, offer.mAppName);
                        } else {
                            // Each item entry sends its own unlock-status request, with a listener
                            // bound to that item id.
                            checkOfferInstall(offer.mItemId);
                        }
                    }
                    Thread.sleep(sCheckInterval);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    class OffersItem {
        OffersItem(String appId, String appName, String itemId, String itemName, boolean isCurrency) {
            mAppId = appId;
            mAppName = appName;
            mItemId = itemId;
            mItemName = itemName;
            mIsCurrency = isCurrency;
        }

        String mAppId;
        String mAppName;
        String mItemId;
        String mItemName;
        boolean mIsCurrency;
    }

    /**
     * Listener for one unlock-status request. checkOfferInstall creates a new one for every check.
     */
    final class OfferInstallChecker implements SPUnlockResponseListener {

        String mCheckedItem;

        public OfferInstallChecker(String itemId) {
            mCheckedItem = itemId;
        }

        public OfferInstallChecker() {
        }

        /**
         * Only mCheckedItem is rewarded with 1.0, once, and it then stops being tracked. Without a
         * checked item every unlocked item in the response is rewarded.
         */
        public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse unlockedItemsResponse) {
            Map<String, UnlockedItemsResponse.Item> allItems = unlockedItemsResponse.getItems();
            for (UnlockedItemsResponse.Item item : allItems.values()) {
                Log.d(TAG, "Item for unlock: " + item.getId() + ", unlocked: " + item.isUnlocked());
                // stopTracking runs only for the matching id. Only the call that actually removes
                // the entry returns true, so when responses overlap, the later ones report
                // nothing.
                if (item.isUnlocked() && (mCheckedItem == null
                        || (mCheckedItem.equals(item.getId()) && stopTracking(item.getId())))) {
                    offerInstalled(item.getId(), 1.0);
                }
            }
        }

        public void onSPUnlockRequestError(AbstractResponse abstractResponse) {
            Log.d(TAG, "Error in unlock response: " + abstractResponse.getErrorMessage());
            if (mCheckedItem != null) {
            }
        }
    }

    /**
     * Removes every non-currency entry with this item id. It returns true only if this call
     * removed at least one, and a concurrent remove that got there first makes it return false.
     */
    private static boolean stopTracking(String itemId) {
        boolean removed = false;
        for (Map.Entry<String, OffersItem> entry : sItemsList.entrySet()) {
            OffersItem offer = entry.getValue();
            if (!offer.mIsCurrency && itemId.equals(offer.mItemId)
                    && sItemsList.remove(entry.getKey()) != null) {
                removed = true;
            }
        }
        return removed;
    }

    private void checkOfferInstall(String itemId) {
        if (sActivity == null) {
            Log.w(TAG, "openOfferWall(): SponsorPay does not started");
            return;
        } 
        // getUserID is called here so that a user id is created and stored if none exists yet.
        checkOfferInstall(itemId, getUserID());
    }

    private void checkOfferInstall(String itemId, String userId) {
        Log.d(TAG, "check user installments for user id: " + userId);
        // userId is only logged. The request itself passes only the context and the listener.
        SponsorPayPublisher.requestUnlockItemsStatus(sActivity.getApplicationContext(), new OfferInstallChecker(itemId));
    }

    private void restoreTransactions() {
        // A null item id makes the listener reward every unlocked item in the response.
        checkOfferInstall(null, getUserID());
    }

    private void onResume(Activity activity) {
        if (sActivity == null) {
            return;
        }
        // Only the first call, and only on API level 8 or lower, waits five seconds before
        // clearing the open-wall flag.
        if(mResumeCount++ == 0 && Build.VERSION.SDK_INT <= 8)
        {
          try {
            Thread.currentThread().sleep(5000);
          } catch (InterruptedException e) {
          }
        }
        onOfferWallClosed();
    }

    @Override
    protected void offerInstalled(String id, double numberOfCoins) {
        // Any reward slows polling back to 10 seconds before it is passed on to the manager.
        sCheckInterval = 10000;
        super.offerInstalled(id, numberOfCoins);
    }
}
