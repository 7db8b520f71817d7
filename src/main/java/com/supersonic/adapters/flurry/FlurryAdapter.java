/*
 * Connects the Flurry ads SDK to the mediation layer as a rewarded video provider.
 * initRewardedVideo validates the shared FlurryConfig, starts an init timer and then, on the UI
 * thread, sets up Flurry with this object as the ad listener, reports init success and fetches the
 * first ad. Flurry callbacks then update the RewardedVideoHelper's availability flag and video
 * count, and the changes the helper reports go to the manager listener, which is null before
 * setRewardedVideoListener and after release. A shown video stores its placement name so that
 * completion can reward that placement, and closing an ad fetches the next one.
 */
package com.supersonic.adapters.flurry;

import android.app.Activity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.events.EventsHelper;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.RewardedVideoHelper;
import com.supersonic.mediationsdk.sdk.RewardedVideoAdapterApi;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.ArrayList;

class FlurryAdapter extends AbstractAdapter implements FlurryAdListener, RewardedVideoAdapterApi {

    // Members
    private static FlurryAdapter mInstance = null;
    /**
     * Set on init, onPause and onResume and cleared by release; fetch and display use whichever
     * activity was stored last.
     */
    private Activity mActivity;
    /**
     * Created on the UI thread during init; Flurry fetches into this layout and displays from it.
     */
    private FrameLayout mAdLayout;
    /**
     * Holds availability, the videos shown this session against the configured maximum, and the
     * placement name of the current show.
     */
    private RewardedVideoHelper mRewardedVideoHelper;
    private RewardedVideoManagerListener mRewardedVideoManager;

    // Strings
    private final String VERSION = "1.1.5";
    private final String CORE_SDK_VERSION = "6.1.0";
    private String TAG = FlurryAdapter.class.getSimpleName();
    private final String MAX_VIDEOS_LIMIT_ERROR = "Max videos value reached";

    private FlurryAdapter(String providerName, String providerId) {
        super(providerName, providerId);

        mRewardedVideoHelper = new RewardedVideoHelper();
    }

    /**
     * Lazy singleton: only the first call's provider name and id are used, and later calls get
     * that same instance whatever they pass.
     */
    public static FlurryAdapter getInstance(String providerName, String providerId) {
        if (mInstance == null) {
            mInstance = new FlurryAdapter(providerName, providerId);
        }
        return mInstance;
    }

    // Helper function to load ad
    private void loadAd() {
        // Past the session limit no fetch is made; the limit message goes to the failure callback
        // in place of a space name, which cancels the timer and sets video unavailable.
        if (mRewardedVideoHelper.canShowVideoInCurrentSession()) {
            FlurryAds.fetchAd(mActivity,
                    FlurryConfig.getConfigObj().getAdSpace(),
                    mAdLayout,
                    FlurryAdSize.FULLSCREEN);
        } else {
            spaceDidFailToReceiveAd(MAX_VIDEOS_LIMIT_ERROR);
        }
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        EventsHelper.getInstance().notifyInitRewardedVideoEvent(getProviderName());

        // Resets the helper's session state before validation, so each init starts over.
        mRewardedVideoHelper.reset();

        ConfigValidationResult validationResult = validateConfigBeforeInitAndCallInitFailForInvalid(FlurryConfig.getConfigObj(), mRewardedVideoManager);
        // When the config is invalid the method ends here, without starting the timer or touching
        // Flurry.
        if (validationResult.isValid()) {
            // Start the init timeout timer
            startTimer(mRewardedVideoManager);

            log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init" + "(userId:" + userId + " , apiKey:" + FlurryConfig.getConfigObj().getApiKey() + " , adSpace:" + FlurryConfig.getConfigObj().getAdSpace() + " , testMode:" + FlurryConfig.getConfigObj().isEnabledTestMode() + ")", 1);
            mActivity = activity;
            // The session limit comes from FlurryConfig.getMaxVideos, and loadAd checks it before
            // every fetch.
            mRewardedVideoHelper.setMaxVideo(FlurryConfig.getConfigObj().getMaxVideos());

            // The Flurry modules are initialized on the UI thread
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdLayout = new FrameLayout(mActivity);
                    FlurryAgent.init(activity, FlurryConfig.getConfigObj().getApiKey());
                    FlurryAgent.setUserId(userId);
                    FlurryAds.setAdListener(FlurryAdapter.this);
                    FlurryAds.enableTestAds(FlurryConfig.getConfigObj().isEnabledTestMode());

                    // Init success is reported before the first fetch, so the manager knows the
                    // adapter before any availability change arrives.
                    if (mRewardedVideoManager != null)
                        mRewardedVideoManager.onRewardedVideoInitSuccess(FlurryAdapter.this);

                    loadAd();
                }
            });
        }
    }

    @Override
    public synchronized boolean isRewardedVideoAvailable() {
        boolean isVideoAvailable = mRewardedVideoHelper.isVideoAvailable();

        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + isVideoAvailable, 1);
        EventsHelper.getInstance().notifyIsRewardedVideoAvailableEvent(getProviderName(), isVideoAvailable);

        return isVideoAvailable;
    }

    @Override
    public void onAdClicked(String space) {
    }

    @Override
    public void onAdClosed(String space) {
        // Reports the close first and then fetches the next ad; if the session limit has been
        // reached, that fetch reports unavailable instead.
        if (mRewardedVideoManager != null)
            mRewardedVideoManager.onRewardedVideoAdClosed(FlurryAdapter.this);

        // Fetch the next ad
        loadAd();
    }

    @Override
    public void onAdOpened(String ad) {
        // An opened ad counts toward the session limit. If increaseCurrentVideo returns false,
        // availability is set to false instead, and a true return from either call sends the
        // helper's current flag to the manager.
        boolean notifyAvailabilityChange = false;
        if (mRewardedVideoHelper.increaseCurrentVideo()) {
            notifyAvailabilityChange = true;
        } else if (mRewardedVideoHelper.setVideoAvailability(false)) {
            notifyAvailabilityChange = true;
        }

        if (mRewardedVideoManager != null) {
            mRewardedVideoManager.onRewardedVideoAdOpened(FlurryAdapter.this);
            if (notifyAvailabilityChange)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void onApplicationExit(String space) {
    }

    @Override
    public void onPause(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onPause()", 1);
        // Keeps the latest activity so that later fetch and display calls use it.
        mActivity = activity;
    }

    @Override
    public void onRenderFailed(String space) {
        log(SupersonicLogger.SupersonicTag.NATIVE, TAG + " onRenderFailed(" + space + ")", 0);
        // A render failure sets video unavailable, and the manager is told only when the helper's
        // call returns true.
        if (mRewardedVideoHelper.setVideoAvailability(false)) {
            if (mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void onRendered(String space) {
    }

    @Override
    public void onResume(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onResume()", 1);
        mActivity = activity;
    }

    @Override
    public void onVideoCompleted(String adSpace) {
        if (mRewardedVideoManager != null) {
            mRewardedVideoManager.onVideoEnd(this);

            Placement rewardedVideoPlacement;
            // showRewardedVideo stored this placement name, so the reward goes to the placement
            // that was shown.
            rewardedVideoPlacement = mPlacementHolder.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
            mRewardedVideoManager.onRewardedVideoAdRewarded(rewardedVideoPlacement, this);
        }
    }

    @Override
    public void release(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":release()", 1);
        // With the manager cleared, every later Flurry callback skips its notices because of the
        // null checks.
        mActivity = null;
        mAdLayout = null;
        mRewardedVideoManager = null;
    }

    @Override
    public void setAge(int age) {
        FlurryAgent.setAge(age);
    }

    @Override
    public void setGender(String gender) {
        // Only these three exact lowercase strings map to Flurry gender codes; any other value,
        // null included, leaves the gender as it was.
        if ("male".equals(gender)) {
            FlurryAgent.setGender((byte) 1);
        } else if ("female".equals(gender)) {
            FlurryAgent.setGender((byte) 0);
        } else if ("unknown".equals(gender)) {
            FlurryAgent.setGender((byte) -1);
        }
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoManagerListener) {
        mRewardedVideoManager = rewardedVideoManagerListener;
    }

    @Override
    public boolean shouldDisplayAd(String space, FlurryAdType type) {
        // Accepts every ad Flurry offers, for any space or type.
        return true;
    }

    @Override
    public void showRewardedVideo() {
        // Does nothing
    }

    @Override
    public void showRewardedVideo(String placement) {
        EventsHelper.getInstance().notifyShowRewardedVideoEvent(getProviderName(), placement);

        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placement + ")", 1);

        // Checks the ad space setting through the config before the display call.
        ArrayList<String> requiredParameters = new ArrayList<String>();
        requiredParameters.add(FlurryConfig.KEY_AD_SPACE);
        FlurryConfig.getConfigObj().validateOptionalKeys(requiredParameters);
        FlurryAds.displayAd(mActivity, FlurryConfig.getConfigObj().getAdSpace(), mAdLayout);
        mRewardedVideoHelper.setPlacementName(placement);
    }

    @Override
    public void spaceDidFailToReceiveAd(String space) {
        // Either fetch outcome cancels the timer started in initRewardedVideo, and the same
        // happens for later fetches, such as the one after a close.
        cancelTimer();

        if (mRewardedVideoHelper.setVideoAvailability(false)) {
            if (mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void spaceDidReceiveAd(String space) {
        cancelTimer();

        // The manager hears about availability only when setVideoAvailability returns true, the
        // same gate used on failure.
        if (mRewardedVideoHelper.setVideoAvailability(true)) {
            if (mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }
}
