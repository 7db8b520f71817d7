/*
 * Stand-in for the Yandex ads SDK's BaseAdContainer (com.yandex.metrica.ads): the owner of an
 * HTML ad on a screen. An answer's body becomes the container's load result; once the ad is shown
 * each of its show notices is sent once. No ad server stands in, so a request has no address
 * (BaseAdTask then fails it as misconfigured); what the ad tells its owner is kept in
 * standin.SdkRecord.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import standin.SdkRecord;

abstract class BaseAdContainer extends AdLoadTarget {
    final Context context;
    final AdConfig config = new AdConfig();
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean paused;
    private boolean destroyed;
    private boolean noticesSent;

    BaseAdContainer(Context context) {
        this.context = context;
    }

    abstract boolean isViewShown();

    protected abstract int getBannerHeight();

    abstract AdType getAdType();

    abstract AdLoadResult createLoader(String html);

    /** Sends the show notices once the ad is on the screen. */
    void notifyLayoutChanged() {
        List<String> notices = config.getShowNotices();
        if (!noticesSent && notices != null && isViewShown()) {
            noticesSent = true;
            for (String notice : notices) {
                ReportSender.send(notice);
            }
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    boolean canShow() {
        return !destroyed && AdHelpers.isWebViewAvailable(context);
    }

    /** The ad answer names no type, or this container's. */
    protected boolean canShowBanner() {
        return config.getType() == null || config.getType() == getAdType();
    }

    @Override
    Context getContext() {
        return context;
    }

    @Override
    public Parser getParserFactory() {
        return body -> createLoader(AdHelpers.readStream(body));
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public AdLoadTask createTask(AdRequestTracker tracker) {
        return new AdLoadTask(tracker, this);
    }

    @Override
    public AdLoadTask createTask(AdRequestTracker tracker, int flags) {
        AdLoadTask task = createTask(tracker);
        task.setFlags(flags);
        return task;
    }

    @Override
    public void onAdDisplayed(View view) {
        SdkRecord.add("YandexAds.onAdDisplayed", getAdType());
        notifyLayoutChanged();
    }

    @Override
    public void onAdLoaded() {
        SdkRecord.add("YandexAds.onAdLoaded", getAdType());
    }

    @Override
    public void onAdFailedToLoad(AdRequestError error) {
        SdkRecord.add("YandexAds.onAdFailedToLoad", getAdType(), error);
    }

    @Override
    public void onRawAdLoaded(String response) {
        SdkRecord.add("YandexAds.onRawAdLoaded", getAdType());
    }

    @Override
    public void onRawAdFailedToLoad(AdRequestError error) {
        SdkRecord.add("YandexAds.onRawAdFailedToLoad", getAdType(), error);
    }

    @Override
    public void onAdOpened() {
        SdkRecord.add("YandexAds.onAdOpened", getAdType());
    }

    @Override
    public void onAdClosed() {
        SdkRecord.add("YandexAds.onAdClosed", getAdType());
    }

    @Override
    public void onAdLeftApplication() {
        SdkRecord.add("YandexAds.onAdLeftApplication", getAdType());
    }

    @Override
    public void onAdActionClicked() {
        SdkRecord.add("YandexAds.onAdActionClicked", getAdType());
    }

    @Override
    public void onRedirectionFollowed(String url, Context context) {
        SdkRecord.add("YandexAds.onRedirectionFollowed", getAdType(), url);
    }
}
