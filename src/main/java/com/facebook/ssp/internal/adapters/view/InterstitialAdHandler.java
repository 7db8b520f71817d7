/*
 * Bridges an interstitial activity to an instream ad adapter. `start` reads the ad source, the
 * JSON tag parameters, the pod position and the adapter configuration from the launching intent.
 * It then creates the adapter through the factory, attaches a callback listener and initialises
 * it. Adapter callbacks are turned into string events, click-throughs and presented views for the
 * event listener given at construction. `pause`, `resume` and `destroy` pass the activity
 * lifecycle on to the adapter, and `destroy` drops the adapter so later lifecycle calls do
 * nothing.
 */
package com.facebook.ssp.internal.adapters.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.InterstitialActivity;
import com.facebook.ssp.internal.AdError;
import com.facebook.ssp.internal.adapters.AdapterFactory;
import com.facebook.ssp.internal.adapters.InstreamAdAdapter;
import com.facebook.ssp.internal.controllers.VPAIDAdControllerListener;
import com.facebook.ssp.internal.dto.AdapterConfiguration;
import com.facebook.ssp.internal.server.AdPlacementType;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdHandler implements InterstitialController {

    /**
     * Null until `start` creates it and again after `destroy`; `pause`, `resume` and `destroy`
     * check for null before using it.
     */
    private InstreamAdAdapter adapter;
    /**
     * Set by every `pause`, even before an adapter exists; cleared only when `resume` actually
     * reaches an adapter.
     */
    private boolean paused = false;
    private InterstitialActivity activity;
    private InterstitialController.InterstitialEventListener listener;
    private AdapterConfiguration configuration;
    private String adapterSource;
    /**
     * Both start at 0 and serve as the fallback values in `start` when the intent lacks the pod
     * extras.
     */
    private int currentPod;
    private int totalSlots;

    public InterstitialAdHandler(final InterstitialActivity activity, final InterstitialController.InterstitialEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each adapter callback maps to one listener call, mostly a fixed event name string;
     * `onAdStarted` and `onAdVideoStart` emit nothing.
     */
    private VPAIDAdControllerListener createListener() {
        VPAIDAdControllerListener listener = new VPAIDAdControllerListener() {
            @Override
            public void onAdClickThruWithURL(String url, boolean handled) {
                InterstitialAdHandler.this.listener.onClickThru(url, handled);
            }

            @Override
            public void onAdDurationChange() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.duration.change");
            }

            @Override
            public void onAdError(AdError error) {
                // The error's own message is sent as the event name, so the listener receives it
                // through the same channel as the fixed event strings.
                InterstitialAdHandler.this.listener.onEvent(error.getMessage());
            }

            @Override
            public void onAdImpression() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.impression.logged");
            }

            @Override
            public void onAdLoaded() {
                // Playback begins as soon as loading finishes; there is no separate show step
                // after `initAd`.
                adapter.startAd();
            }

            @Override
            public void onAdPaused() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.paused");
            }

            @Override
            public void onAdPlaying() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.playing");
            }

            @Override
            public void onAdSkippableStateChange() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.skippable.state.change");
            }

            @Override
            public void onAdSkipped() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.skipped");
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onAdStopped() {
                // Stopping and a user close both report the same dismissed event, so the listener
                // cannot tell them apart.
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.dismissed");
            }

            @Override
            public void onAdUserAcceptInvitation() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.user.accept.invitation");
            }

            @Override
            public void onAdUserClose() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.dismissed");
            }

            @Override
            public void onAdUserMinimize() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.user.minimize");
            }

            @Override
            public void onAdVideoComplete() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.video.complete");
            }

            @Override
            public void onAdVideoFirstQuartile() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.video.first.quatile");
            }

            @Override
            public void onAdVideoMidpoint() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.video.midpoint");
            }

            @Override
            public void onAdVideoStart() {

            }

            @Override
            public void onAdVideoThirdQuartile() {
                InterstitialAdHandler.this.listener.onEvent("com.facebook.ads.interstitial.ad.video.third.quatile");
            }

            @Override
            public void onAdViewPresented(View adView) {
                InterstitialAdHandler.this.listener.onViewPresented(adView);
            }
        };
        return listener;
    }

    @Override
    public void pause() {
        if (adapter != null)
            adapter.pauseAd();
        paused = true;
    }

    @Override
    public void start(final Intent intent, Bundle savedInstanceState) {
        adapterSource = intent.getStringExtra("adapterSource");
        JSONObject adTagParameters = null;
        try {
            // Malformed JSON in the data extra dismisses the interstitial instead of starting an
            // ad.
            adTagParameters = new JSONObject(intent.getStringExtra("data"));
        } catch (JSONException e) {
            listener.onEvent("com.facebook.ads.interstitial.dismissed");
            // Releases any adapter left from an earlier `start`; on a first call the adapter is
            // still null and this does nothing.
            destroy();
            return;
        }

        // The current field values are the defaults, so a missing extra keeps the previous
        // position, or 0 on a first start.
        currentPod = intent.getIntExtra("currentPodPosition", currentPod);
        totalSlots = intent.getIntExtra("totalPodSlots", totalSlots);
        configuration = (AdapterConfiguration) intent.getSerializableExtra("adapterConfiguration");

        // The cast throws `ClassCastException` if the factory returns an adapter that is not an
        // `InstreamAdAdapter`.
        adapter = (InstreamAdAdapter) AdapterFactory.create(adapterSource, AdPlacementType.INSTREAM);
        // The listener must be attached before `initAd`, or the loaded callback that calls
        // `startAd` would be missed.
        adapter.setListener(createListener());
        adapter.initAd(activity, adTagParameters, configuration, currentPod, totalSlots);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void resume() {
        // Resumes only after a `pause`, so a resume without a prior pause never calls `resumeAd`.
        if (adapter != null && paused) {
            adapter.resumeAd();
            paused = false;
        }
    }

    @Override
    public void destroy() {
        if (adapter != null) {
            // The adapter is torn down before its listener is detached, so callbacks fired during
            // `onDestroy` still reach this handler.
            adapter.onDestroy();
            adapter.setListener(null);
            adapter = null;
        }
    }

    /**
     * Expects a successful `start` with no `destroy` since, because the adapter is dereferenced
     * directly.
     */
    public void skipAd() {
        adapter.skipAd();
    }
}
