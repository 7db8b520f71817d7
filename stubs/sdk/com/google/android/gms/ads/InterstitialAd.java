/*
 * Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads). A load of an ad unit
 * makes a plain placeholder ready and, once the load call has returned, tells the listener it
 * loaded (an invalid request when there is no ad unit); show opens the placeholder screen of
 * standin.AdScreen, reporting it opened and, when it is closed, closed. A shown ad must be loaded
 * again. It serves its ads itself, through no mediation adapter.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import standin.AdScreen;
import standin.SdkRecord;

public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        SdkRecord.add("InterstitialAd.loadAd", mAdUnitId, request);
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                // An empty unit fails through the listener here; the SDK's loadAd throws
                // IllegalStateException instead.
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            SdkRecord.add("InterstitialAd.notLoaded", mAdUnitId);
            return;
        }
        mLoaded = false;
        AdScreen.show(mContext, "AdMob interstitial " + mAdUnitId, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdOpened();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
    }
}
