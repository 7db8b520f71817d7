/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads). A load of an ad unit
 * puts a plain placeholder banner of the ad's size into the view and, once the load call has
 * returned, tells the listener it loaded; a load with no ad unit or size fails as an invalid
 * request. It serves its ads itself, through no mediation adapter.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.AdScreen;
import standin.SdkRecord;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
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

    public String getMediationAdapterClassName() {
        return null;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        SdkRecord.add("AdView.loadAd", mAdUnitId, mAdSize, request);
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                // A missing unit or size fails through the listener here; the SDK's loadAd throws
                // IllegalStateException instead.
                if (TextUtils.isEmpty(mAdUnitId) || mAdSize == null) {
                    if (mListener != null) {
                        mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(AdScreen.banner(getContext(), "AdMob banner " + mAdUnitId),
                        new LayoutParams(mAdSize.getWidthInPixels(density), mAdSize.getHeightInPixels(density)));
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }
}
