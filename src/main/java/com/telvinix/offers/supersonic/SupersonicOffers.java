/*
 * Connects the Supersonic SDK to the offers manager base class for two kinds of offer, offerwall
 * and rewarded video. init reads options, builds a user id, registers both listeners and starts
 * both SDK inits without waiting. The listeners report back through the static instance, which
 * sets one atomic flag per kind and notifies a shared monitor. isAvailable blocks until the
 * matching init has reported, then asks the SDK. openCatalog saves the item id and shows the wall
 * or video, and rewards come back scaled through offerInstalled.
 */
package com.telvinix.offers.supersonic;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Andoroid offers concrete class for Supersonic
 */
public class SupersonicOffers extends AndroidOffers
{
    private static final String SUPERSONIC_RANDOM_ID = "random_id";
    private static final String SUPERSONIC_REWARD_SCALE = "reward_scale";
    private static final String TAG = "TelvinixSupersonic";
    /**
     * The listeners call only this instance, so every SDK callback lands on this object.
     */
    public static SupersonicOffers instance = new SupersonicOffers();
    private static final String GAME_ID = "supersonic_game_id";
    private static final String ITEM_ID = "itemId";
    private Supersonic mSupersonic = null;
    /**
     * Set by the latest openCatalog; offerwall credits are reported under it, and it can become
     * null when that call had no itemId entry.
     */
    private String mLastItemId = "";
    private String mAppId;
    private String mUserId;
    /**
     * Written by init callbacks and read by the sync helpers on other threads, hence atomic; false
     * until success and reset to false on failure.
     */
    private AtomicBoolean mOfferwallInited = new AtomicBoolean(false);
    private AtomicBoolean mRewardedVideoInited = new AtomicBoolean(false);
    /**
     * One monitor serves both kinds: any init callback wakes all waiters, and each waiter then
     * reads only its own flag.
     */
    private Object mSyncInitMonitor = new Object();
    private boolean mRandomId = false;
    /**
     * Multiplies every reward amount; 0.5 turns a credit of 10 into 5.
     */
    private double mRewardScale = 1.0;

    private void initOfferwall()
    {
        Log.i(TAG, "Trying init offerwall");
        mSupersonic.initOfferwall(sActivity, mAppId, mUserId);
    }

    private void initRewardedVideo()
    {
        Log.i(TAG, "Trying init rewarded video");
        mSupersonic.initRewardedVideo(sActivity, mAppId, mUserId);
    }

    /**
     * Returns true at once if the flag is set. Otherwise it asks the SDK to init again, blocks
     * until a helper thread's wait ends, and returns the flag as it then stands.
     */
    private boolean syncInitOfferwall()
    {
        Log.i(TAG, "Trying init offerwall synchronously");
        boolean result;
        if (mOfferwallInited.get())
        {
            result = true;
        }
        else
        {
            // The wait runs on a separate thread that this caller joins, so the calling thread
            // stays blocked until that wait ends.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSyncInitMonitor)
                    {
                        // Init is asked for under the monitor, so a callback from another thread
                        // can notify only once this wait has begun; one that came at once has
                        // set the flag already.
                        initOfferwall();
                        try
                        {
                            if (!mOfferwallInited.get())
                            {
                                mSyncInitMonitor.wait();
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            });
            thread.start();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // Read after join, so it reflects the callback that ended the wait.
            result = mOfferwallInited.get();
        }

        return result;
    }

    /**
     * Same pattern as syncInitOfferwall, using the rewarded video flag and SDK init.
     */
    private boolean syncInitRewardedVideo()
    {
        Log.i(TAG, "Trying init rewarded video synchronously");
        boolean result;
        if (mRewardedVideoInited.get())
        {
            result = true;
        }
        else
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSyncInitMonitor)
                    {
                        initRewardedVideo();
                        try
                        {
                            if (!mRewardedVideoInited.get())
                            {
                                mSyncInitMonitor.wait();
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            });
            thread.start();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            result = mRewardedVideoInited.get();
        }

        return result;
    }

    @Override
    public void handleActivityResult(int requestCode, int responseCode, Intent intent)
    {
    }

    @Override
    protected void init(Map<String, String> params)
    {
        Log.i(TAG, "Supersonic offers init");
        mSupersonic = SupersonicFactory.getInstance();

        if (params.containsKey(SUPERSONIC_RANDOM_ID))
        {
            // parseBoolean yields true only for "true" in any letter case, so any other text turns
            // random ids off.
            mRandomId = Boolean.parseBoolean(params.get(SUPERSONIC_RANDOM_ID));
        }

        if (params.containsKey(SUPERSONIC_REWARD_SCALE))
        {
            // Text that is not a number makes parseDouble throw, which ends init before the
            // listeners are registered.
            mRewardScale = Double.parseDouble(params.get(SUPERSONIC_REWARD_SCALE));
        }

        mAppId = Utils.getStringResource(sActivity.getApplicationContext(), GAME_ID);
        // A random UUID is new on every init, so each run counts as a new user. Otherwise the
        // Android id and serial are joined with an underscore, e.g. "abc_123".
        if (mRandomId)
        {
            mUserId = UUID.randomUUID().toString();
        }
        else
        {
            mUserId = Utils.getAndroidId(sActivity.getApplicationContext()) +
                    "_" + Utils.getSerial();
        }

        // Both listeners are registered before the init calls whose results they report.
        mSupersonic.setOfferwallListener(new OfferwallListener());
        mSupersonic.setRewardedVideoListener(new RewardedVideoListener());
        initOfferwall();
        initRewardedVideo();
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);     // to manually handle reward
    }

    @Override
    public boolean isAvailable(Map<String, String> params)
    {
        boolean isAvailable = false;
        if (params == null)
        {
            Log.e(TAG, "isAvailable parameters are empty");
        }
        else
        {
            // Only the exact string "true" selects rewarded video; a missing key or any other
            // value means offerwall.
            boolean isRewardedVideo = "true".equals(params.get("rewarded_video"));
            // The network check applies only to rewarded video; the offerwall path is tried even
            // without a network.
            if (isNetworkAvailable() || !isRewardedVideo)
            {
                if (isRewardedVideo)
                {
                    // May block until the SDK init reports; after a failed init the SDK is not
                    // asked and the result is false.
                    isAvailable = syncInitRewardedVideo() ? mSupersonic.isRewardedVideoAvailable() : false;
                }
                else
                {
                    isAvailable = syncInitOfferwall() ? mSupersonic.isOfferwallAvailable() : false;
                }
            }
        }

        return isAvailable;
    }

    @Override
    protected void offerInstalled(String offerName, double amount)
    {
        // Both offerwall credits and video rewards pass through here; amount 20 with scale 1.5 is
        // reported as 30.
        super.offerInstalled(offerName, amount * mRewardScale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Offerwall credits carry no item name, so they are reported under the item id saved by the
     * latest openCatalog.
     */
    void onOfferInstalled(double amount)
    {
        onOfferInstalled(mLastItemId, amount);
    }

    void onOfferInstalled(String name, double amount)
    {
        offerInstalled(name, amount);
    }

    void onOfferwallInitFailed()
    {
        Log.i(TAG, "Offerwall init failed");
        // Clearing the flag before notifying lets a blocked sync init wake up and return false.
        mOfferwallInited.set(false);

        synchronized (mSyncInitMonitor)
        {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onOfferwallInited()
    {
        Log.i(TAG, "Offerwall inited");
        // Requests offerwall credits as soon as init succeeds, before the flag is set and waiters
        // are woken.
        mSupersonic.getOfferwallCredits();
        mOfferwallInited.set(true);

        synchronized (mSyncInitMonitor)
        {
            mSyncInitMonitor.notifyAll();
        }
    }

    @Override
    public void onPause()
    {
        // Pause and resume are passed on to the SDK with the shared activity.
        mSupersonic.onPause(sActivity);
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onResume()
    {
        mSupersonic.onResume(sActivity);
    }

    void onRewardedVideoInitFailed()
    {
        Log.i(TAG, "Rewarded videos init failed");
        mRewardedVideoInited.set(false);

        synchronized (mSyncInitMonitor)
        {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onRewardedVideoInited()
    {
        Log.i(TAG, "Rewarded videos inited");
        mRewardedVideoInited.set(true);

        synchronized (mSyncInitMonitor)
        {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onRewardedVideoShowFail()
    {
        Log.i(TAG, "Rewarded video show failed");
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void openCatalog(Map<String, String> params)
    {
        if (params == null)
        {
            Log.e(TAG, "openCatalog params is null");
        }
        else
        {
            // Saved before showing, so a later offerwall credit is reported under this item.
            mLastItemId = params.get(ITEM_ID);
            boolean isRewardedVideo = "true".equals(params.get("rewarded_video"));
            if (isRewardedVideo)
            {
                // The placement is whatever the params hold for that key, null if absent, and is
                // passed to the SDK unchanged.
                mSupersonic.showRewardedVideo(params.get("placement"));
            }
            else
            {
                mSupersonic.showOfferwall();
            }
        }
    }
}
