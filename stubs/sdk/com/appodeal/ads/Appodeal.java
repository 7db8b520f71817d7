/*
 * Stand-in for Appodeal's SDK (com.appodeal.ads, served by no registry). Ad types are distinct bits
 * (a banner is any of BANNER_BOTTOM, BANNER_TOP and 32, the centre). initialize with an app id loads
 * a plain placeholder of each type it is given whose auto-cache is on, and, once the call has
 * returned, tells the banner or rewarded video callbacks it loaded (a failed load without an app
 * id). show of a loaded banner puts a placeholder strip on the activity at the banner's place and
 * reports it shown; hide takes it away; onResume puts a shown banner back on the resumed activity.
 * show of a loaded interstitial or rewarded video opens the placeholder screen of standin.AdScreen;
 * a rewarded video reports shown, then, when it is closed, finished (amount 0, no name: no reward
 * is set up for it) and closed. A shown full-screen ad is used up and, with auto-cache on, loaded
 * again when it is closed.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdScreen;
import standin.SdkRecord;

public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int REWARDED_VIDEO = 128;
    private static final int BANNER_CENTER = 32;
    private static final int BANNERS = BANNER_BOTTOM | BANNER_TOP | BANNER_CENTER;

    private static String sAppId;
    private static int sAutoCache;
    private static int sLoaded;
    private static RewardedVideoCallbacks sRewardedVideoCallbacks;
    private static BannerCallbacks sBannerCallbacks;
    private static TextView sBanner;

    private Appodeal() {
    }

    public static synchronized void setAutoCache(int adTypes, boolean autoCache) {
        sAutoCache = autoCache ? sAutoCache | adTypes : sAutoCache & ~adTypes;
    }

    public static void initialize(Activity activity, String appId, int adTypes) {
        int cached;
        synchronized (Appodeal.class) {
            sAppId = appId;
            cached = adTypes & sAutoCache;
        }
        SdkRecord.add("Appodeal.initialize", appId, adTypes);
        load(cached);
    }

    public static void setTesting(boolean testing) {
        SdkRecord.add("Appodeal.setTesting", testing);
    }

    public static void setLogging(boolean logging) {
        SdkRecord.add("Appodeal.setLogging", logging);
    }

    public static synchronized void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        sRewardedVideoCallbacks = callbacks;
    }

    public static synchronized void setBannerCallbacks(BannerCallbacks callbacks) {
        sBannerCallbacks = callbacks;
    }

    public static synchronized boolean isLoaded(int adTypes) {
        return (sLoaded & adTypes) != 0;
    }

    public static boolean show(Activity activity, final int adTypes) {
        synchronized (Appodeal.class) {
            if ((sLoaded & adTypes) == 0) {
                return false;
            }
            if ((adTypes & BANNERS) == 0) {
                sLoaded &= ~adTypes;
            }
        }
        SdkRecord.add("Appodeal.show", adTypes);
        if ((adTypes & BANNERS) != 0) {
            showBanner(activity, adTypes);
            return true;
        }
        final boolean video = (adTypes & REWARDED_VIDEO) != 0;
        AdScreen.show(activity, video ? "Appodeal rewarded video" : "Appodeal interstitial", new Runnable() {
            @Override
            public void run() {
                RewardedVideoCallbacks callbacks = sRewardedVideoCallbacks;
                if (video && callbacks != null) {
                    callbacks.onRewardedVideoShown();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                RewardedVideoCallbacks callbacks = sRewardedVideoCallbacks;
                if (video && callbacks != null) {
                    callbacks.onRewardedVideoFinished(0, "");
                    callbacks.onRewardedVideoClosed();
                }
                int again;
                synchronized (Appodeal.class) {
                    again = adTypes & sAutoCache;
                }
                load(again);
            }
        });
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        if ((adTypes & BANNERS) == 0) {
            return;
        }
        SdkRecord.add("Appodeal.hide", adTypes);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView banner = sBanner;
                sBanner = null;
                if (banner != null && banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
            }
        });
    }

    public static void onResume(Activity activity, int adTypes) {
        if (sBanner != null && (adTypes & BANNERS) != 0) {
            showBanner(activity, adTypes);
        }
    }

    private static void showBanner(final Activity activity, final int adTypes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sBanner != null && sBanner.getParent() != null) {
                    ((ViewGroup) sBanner.getParent()).removeView(sBanner);
                }
                int gravity = (adTypes & BANNER_TOP) != 0 ? Gravity.TOP
                        : (adTypes & BANNER_BOTTOM) != 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
                float density = activity.getResources().getDisplayMetrics().density;
                sBanner = AdScreen.banner(activity, "Appodeal banner");
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(sBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (50 * density), gravity));
                BannerCallbacks callbacks = sBannerCallbacks;
                if (callbacks != null) {
                    callbacks.onBannerShown();
                }
            }
        });
    }

    private static void load(final int adTypes) {
        if (adTypes == 0) {
            return;
        }
        AdScreen.post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (Appodeal.class) {
                    // Only an empty app id fails a load here, unlike Appodeal, whose loads can
                    // also fail when no ad is served.
                    ok = !TextUtils.isEmpty(sAppId);
                    if (ok) {
                        sLoaded |= adTypes;
                    }
                }
                BannerCallbacks banner = sBannerCallbacks;
                if ((adTypes & BANNERS) != 0 && banner != null) {
                    if (ok) {
                        banner.onBannerLoaded();
                    } else {
                        banner.onBannerFailedToLoad();
                    }
                }
                RewardedVideoCallbacks video = sRewardedVideoCallbacks;
                if ((adTypes & REWARDED_VIDEO) != 0 && video != null) {
                    if (ok) {
                        video.onRewardedVideoLoaded();
                    } else {
                        video.onRewardedVideoFailedToLoad();
                    }
                }
            }
        });
    }
}
