/*
 * Connects Unity Ads to the offers manager base class. init starts the SDK with a game id from
 * string resources, in test mode if asked. The SDK's fetch callbacks keep one availability flag.
 * Both isAvailable and openCatalog require that flag, a zone and the SDK's own checks. openCatalog
 * remembers the item id, and a video watched without skipping is reported as one unit of that
 * item.
 */
package com.telvinix.offers.unityads;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Map;

public final class UnityAdsOffers extends AndroidOffers implements IUnityAdsListener
{
    private static final String TAG = "TelvinixUnityAds";
    private static final String GAME_ID = "unity_ads_game_id";
    private static final String UNITY_ITEM_ID = "itemId";
    private static final String UNITY_ZONE = "zone";
    public static UnityAdsOffers instance = new UnityAdsOffers();
    private String mItemId = "";
    /**
     * Written only by the fetch callbacks; false until the first fetch completes and again after
     * any failed fetch.
     */
    private boolean mIsAvailable = false;

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected void init(Map<String, String> params)
    {
        // Only the key's presence counts, so a value of "false" still turns test mode on.
        if (params.containsKey("test"))
        {
            UnityAds.setTestMode(true);
            Log.w(TAG, "Test mode ON");
        }
        UnityAds.init(sActivity, Utils.getStringResource(sActivity.getApplicationContext(), GAME_ID), this);
        Log.w(TAG, "Inited");
    }

    @Override
    public boolean isAvailable(Map<String, String> params)
    {
        boolean isAvailable = false;
        String zone = params.get(UNITY_ZONE);
        if ((zone != null) && mIsAvailable)
        {
            // The zone is set before the checks, so canShow answers for the requested zone.
            UnityAds.setZone(zone);
            isAvailable = UnityAds.canShow() && UnityAds.canShowAds();
        }
        return isAvailable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The SDK is handed the current activity on create and again on resume.
        UnityAds.changeActivity(sActivity);
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onFetchCompleted()
    {
        mIsAvailable = true;
    }

    @Override
    public void onFetchFailed()
    {
        mIsAvailable = false;
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onResume()
    {
        UnityAds.changeActivity(sActivity);
    }

    @Override
    public void onShow()
    {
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
    public void onVideoCompleted(String itemKey, boolean skipped)
    {
        Log.w(TAG, String.format("onVideoCompleted mItemId=%s itemKey=%s skipped=%b", mItemId, itemKey, skipped));
        // Skipped videos earn nothing; a full view reports amount 1.0 under the item id from the
        // latest openCatalog.
        if (!skipped)
        {
            offerInstalled(mItemId, 1.0);
        }
    }

    @Override
    public void onVideoStarted()
    {
    }

    @Override
    public void openCatalog(Map<String, String> params)
    {
        Log.w(TAG, "openCatalog");
        String zone = params.get(UNITY_ZONE);
        // Stored before the checks, so the item id changes even when nothing is shown.
        mItemId = params.get(UNITY_ITEM_ID);
        // If any of these fail, or the SDK checks below fail, nothing is shown and no reward can
        // follow from this call.
        if (zone != null && mItemId != null && mIsAvailable)
        {
            Log.w(TAG, String.format("openCatalog zone=%s itemId=%s", zone, mItemId));
            UnityAds.setZone(zone);
            if (UnityAds.canShow() && UnityAds.canShowAds())
            {
                Log.w(TAG, "openCatalog show");
                UnityAds.show();
            }
        }
    }
}
