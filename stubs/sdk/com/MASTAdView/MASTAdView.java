/*
 * Stand-in for the Mocean SDK's banner view (com.MASTAdView, served by no registry). update()
 * downloads an ad for the site and zone: once the call has returned, the listener hears the
 * download begin, a plain placeholder banner at most maxSizeX pixels wide (the width the view
 * allows for its ad) fills the view in the text colour set, and the listener hears it end. show()
 * shows the downloaded ad. What it is set up with goes with each download into standin.SdkRecord.
 */
package com.MASTAdView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import standin.AdScreen;
import standin.SdkRecord;

public class MASTAdView extends MASTAdViewCore {
    private final int mSite;
    private final int mZone;
    private int mMaxSizeX;
    private int mAdCallTimeout;
    private boolean mTest;
    private int mPremium;
    private int mTextColor = Color.WHITE;
    private boolean mInternalBrowser;
    private int mUpdateTime;
    private int mLogLevel;
    private MASTOnAdDownload mOnAdDownload;
    private TextView mAd;

    public MASTAdView(Context context, int site, int zone) {
        super(context);
        mSite = site;
        mZone = zone;
    }

    public void setMaxSizeX(int maxSizeX) {
        mMaxSizeX = maxSizeX;
    }

    public void setAd_Call_Timeout(int timeout) {
        mAdCallTimeout = timeout;
    }

    public void setTest(boolean test) {
        mTest = test;
    }

    public void setPremium(int premium) {
        mPremium = premium;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setInternalBrowser(boolean internalBrowser) {
        mInternalBrowser = internalBrowser;
    }

    public void setUpdateTime(int seconds) {
        mUpdateTime = seconds;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void setOnAdDownload(MASTOnAdDownload onAdDownload) {
        mOnAdDownload = onAdDownload;
    }

    public void update() {
        SdkRecord.add("MASTAdView.update", "site=" + mSite, "zone=" + mZone, "maxSizeX=" + mMaxSizeX,
                "timeout=" + mAdCallTimeout, "test=" + mTest, "premium=" + mPremium,
                "internalBrowser=" + mInternalBrowser, "updateTime=" + mUpdateTime, "logLevel=" + mLogLevel);
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (mOnAdDownload != null) {
                    mOnAdDownload.begin(MASTAdView.this);
                }
                removeAllViews();
                mAd = AdScreen.banner(getContext(), "Mocean ad " + mSite + "/" + mZone);
                mAd.setTextColor(mTextColor);
                addView(mAd, new LayoutParams(mMaxSizeX, LayoutParams.MATCH_PARENT));
                if (mOnAdDownload != null) {
                    mOnAdDownload.end(MASTAdView.this);
                }
            }
        });
    }

    public void show() {
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                if (mAd == null) {
                    SdkRecord.add("MASTAdView.noAd", mSite, mZone);
                    return;
                }
                setVisibility(View.VISIBLE);
                SdkRecord.add("MASTAdView.show", mSite, mZone);
            }
        });
    }
}
