/*
 * Wraps Appodeal banners, interstitials and rewarded videos for the game. load reads the app id
 * from a string resource. init then reads the banner type, debug and logging attributes from the
 * config node, initializes Appodeal and registers callbacks, so load must come first.
 * Rewarded-video outcomes from showRewardedVideo and from the SDK callbacks both go through
 * onShowRewardedVideoResult to a native method on the game thread. Banner state is kept in two
 * flags: mShowBanner records that the game wants a banner, and mBannerShown records that the SDK
 * has shown one.
 */
package com.telvinix.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppodealWrapper extends TelvinixWrapper {

    private static final String APPID_KEY = "appodeal_app_id";
    private static final String LOG_ENABLED = "logging";
    private static final String DEBUG = "debug";
    private static final String BANNER_TYPE = "banner_type";

    private static final String TAG = "TelvinixAppodealWrapper";

    /**
     * Codes handed to the native showRewardedVideoResult: success when a video finished, fail when
     * it was closed before finishing, no-video when none could be loaded or shown.
     */
    private static int RETURN_SUCCESS = 0;
    private static int RETURN_FAIL = 1;
    private static int RETURN_NO_VIDEO = 2;

    private String mAppId;
    private int mBannerType = Appodeal.BANNER_BOTTOM;
    private boolean mShowBanner = false;
    private boolean mBannerShown  = false;
    /**
     * Set on finish and cleared on close, so it covers only the current view.
     */
    private boolean mVideoFinished = false;

    public AppodealWrapper(final GameActivity aActivity, final TelvinixTools _tools) {
        super(aActivity, _tools);
    }

    private void onShowRewardedVideoResult(final int _return_code) {
        // The native call is posted to the game thread instead of being made on whichever thread
        // called this method, and it carries this wrapper's tool id.
        getGameActivity().getCallback().postToGameThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Appodeal showRewardVideoResult: " + _return_code);
                showRewardedVideoResult(getTelvinixTools().getId(), _return_code);
            }
        });
    }

    public static native void showRewardedVideoResult(String id, int returnCode);

    public void hideBanner() {
        mShowBanner = false;
        mBannerShown = false;
        Appodeal.hide(getGameActivity().getActivity(), mBannerType);
    }

    @Override
    public void init(Node node) throws TelvinixException {
        NamedNodeMap attributes = node.getAttributes();
        // A missing attribute or an unmatched value leaves the default bottom banner in place.
        Node att = attributes.getNamedItem(BANNER_TYPE);
        if (null != att) {
            switch (att.getNodeValue()) {
                case "bottom":
                    mBannerType = Appodeal.BANNER_BOTTOM;
                    break;
                case "top":
                    mBannerType = Appodeal.BANNER_TOP;
                    break;
                case "center":
                    mBannerType = 32;
                    break;
            }
        }


        // The type flags are ORed into one mask, so a single call enables auto-caching for all
        // three ad types and another initializes them.
        int typeSet = mBannerType | Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO;
        Appodeal.setAutoCache(typeSet, true);
        // mAppId is set by load, so init relies on load having run first.
        Appodeal.initialize(getGameActivity().getActivity(), mAppId, typeSet);

        Node myAtt = attributes.getNamedItem(DEBUG);
        // setTesting runs only when the value is exactly "true", so the parsed argument is always
        // true there.
        if (null != myAtt && "true".equals(myAtt.getNodeValue()))
            Appodeal.setTesting(Boolean.parseBoolean(myAtt.getNodeValue()));

        Node myAtt2 = attributes.getNamedItem(LOG_ENABLED);
        if (null != myAtt2 && "true".equals(myAtt2.getNodeValue()))
            Appodeal.setLogging(true);

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                Log.d(TAG, "Video loaded.");
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                onShowRewardedVideoResult(RETURN_NO_VIDEO);
            }

            @Override
            public void onRewardedVideoShown() {
                Log.d(TAG, "Video shown.");
            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                // A finished video reports success; the later close then reports nothing, so the
                // game gets one code for one view.
                mVideoFinished = true;
                onShowRewardedVideoResult(RETURN_SUCCESS);
            }

            @Override
            public void onRewardedVideoClosed() {
                if (!mVideoFinished)
                    onShowRewardedVideoResult(RETURN_FAIL);
                mVideoFinished = false;
            }
        });

        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded() {
                // Shows a banner the game asked for before one had loaded; mBannerShown stops a
                // second show once the SDK has reported one.
                if (mShowBanner && !mBannerShown)
                    showBanner();
            }

            @Override
            public void onBannerFailedToLoad() {
            }

            @Override
            public void onBannerShown() {
                mBannerShown = true;
            }

            @Override
            public void onBannerClicked() {
            }
        });

        Log.d(TAG, "Appodeal inited");
    }

    public boolean isBannerAvailable() {
        return Appodeal.isLoaded(mBannerType);
    }

    public boolean isInterstitialAdAvailable() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    public boolean isRewardedVideoAvailable() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    @Override
    public void load() throws TelvinixException {
        mAppId = Utils.getStringResource(getGameActivity().getActivity(), APPID_KEY);
        // An empty app id makes loading fail with a TelvinixException.
        if (mAppId.isEmpty())
            throw new TelvinixException();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a banner the SDK reported as shown is resumed; hideBanner clears the flag, so a
        // hidden banner stays hidden after resume.
        if (mBannerShown)
            Appodeal.onResume(getGameActivity().getActivity(), mBannerType);
    }

    public void showBanner() {
        // mShowBanner is set even when nothing has loaded yet, so onBannerLoaded shows the banner
        // later.
        if (isBannerAvailable())
            Appodeal.show(getGameActivity().getActivity(), mBannerType);
        mShowBanner = true;
    }

    public void showInterstitial() {
        boolean res = Appodeal.show(getGameActivity().getActivity(), Appodeal.INTERSTITIAL);
        Log.d(TAG, "showInterstital call result: " + res);
    }

    public void showRewardedVideo() {
        if (isRewardedVideoAvailable()) {
            boolean ret = Appodeal.show(getGameActivity().getActivity(), Appodeal.REWARDED_VIDEO);
            Log.d(TAG, "showRewardedVideo call result: " + ret);
            // Both failure paths report no-video at once; when show succeeds, the result comes
            // later from the finished or closed callback.
            if(!ret)
                onShowRewardedVideoResult(RETURN_NO_VIDEO);
        } else
            onShowRewardedVideoResult(RETURN_NO_VIDEO);
    }
}
