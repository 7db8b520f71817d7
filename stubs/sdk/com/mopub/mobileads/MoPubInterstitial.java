/*
 * Stand-in for MoPub's interstitial (com.mopub.mobileads, served by no registry). load makes a
 * plain placeholder ready for the ad unit and, once the call has returned, tells the listener it
 * loaded (or failed, with no ad unit id); show of a ready ad opens the placeholder screen of
 * standin.AdScreen, reporting it shown and, when it is closed, dismissed. A destroyed interstitial
 * reports nothing more.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdScreen;
import standin.SdkRecord;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        /**
         * This stub never calls onInterstitialClicked or onInterstitialFinished, unlike MoPub,
         * which calls onInterstitialClicked when its ad is tapped.
         */
        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        void onInterstitialFinished(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void load() {
        SdkRecord.add("MoPubInterstitial.load", mAdUnitId);
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mReady = !TextUtils.isEmpty(mAdUnitId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_AD_UNIT_ID);
                }
            }
        });
    }

    public void show() {
        if (!mReady || mDestroyed) {
            SdkRecord.add("MoPubInterstitial.notReady", mAdUnitId);
            return;
        }
        mReady = false;
        AdScreen.show(mActivity, "MoPub interstitial " + mAdUnitId, new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mDestroyed) {
                    mListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mDestroyed) {
                    mListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        SdkRecord.add("MoPubInterstitial.destroy", mAdUnitId);
    }
}
