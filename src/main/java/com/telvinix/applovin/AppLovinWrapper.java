/*
 * Wraps the AppLovin SDK for the game. Interstitials go straight through the SDK's static show
 * call. Rewarded videos go through one incentivized-interstitial object that init creates. Both
 * cacheRewardedVideo and the display listener's adHidden preload into that object, so each closed
 * rewarded ad queues the next one. The load and reward callbacks are empty, so no outcome is
 * passed back to the game. init must run before any rewarded-video call.
 */
package com.telvinix.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.Map;

import org.w3c.dom.Node;

public class AppLovinWrapper extends TelvinixWrapper {
    /**
     * Created in init and null until then; cacheRewardedVideo, showRewardedVideo and adHidden all
     * dereference it.
     */
    private AppLovinIncentivizedInterstitial mIncentInter;


    public AppLovinWrapper(GameActivity aActivity, TelvinixTools _tools) {
        super(aActivity, _tools);

    }

    /**
     * The preload reports through mAdLoadListener, whose callbacks are empty, so its success or
     * failure is not seen here.
     */
    public void cacheRewardedVideo() { mIncentInter.preload(mAdLoadListener); }

    @Override
    public void init(Node node) throws TelvinixException {
        try {
            // Any failure from SDK setup or ad creation is rethrown as a bare TelvinixException,
            // so the cause is not kept.
            AppLovinSdk.initializeSdk(getContext());
            mIncentInter = AppLovinIncentivizedInterstitial.create(getContext());
        } catch (Exception e) {
            throw new TelvinixException();
        }
    }

    @Override
    public void load() throws TelvinixException {

    }

    public void showInterstitial() {
        Log.i("AppLovin", "Show Interstitial");
        AppLovinInterstitialAd.show(getGameActivity().getActivity());
    }

    public void showRewardedVideo() {
        // Passes the reward listener and the preloading display listener; the two null arguments
        // leave this show call's other listener slots unset.
        mIncentInter.show(getGameActivity().getActivity(), mRewardListener, null, myAdDisplayListener, null);
    }




    private AppLovinAdLoadListener mAdLoadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd ad) {
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
        }
    };

    private AppLovinAdRewardListener mRewardListener = new AppLovinAdRewardListener() {

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) { }

        @Override
        public void userOverQuota(AppLovinAd ad, Map response) { }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map response) { }

        @Override
        public void userRewardVerified(AppLovinAd ad, Map response) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) { }

    };

    // Preloads the next rewarded ad once the current one is closed.
    class PreloadListener implements AppLovinAdDisplayListener {

        @Override
        public void adDisplayed(AppLovinAd ad) {
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            mIncentInter.preload(mAdLoadListener);

        }

    }

    /**
     * One instance serves every rewarded show, so every close of a rewarded ad starts the next
     * preload.
     */
    private PreloadListener myAdDisplayListener = new PreloadListener();
}
