/*
 * Stand-in for Flurry's ads (com.flurry.android, served by no registry). A fetch loads a plain
 * placeholder ad for the space and tells the listener it was received; a display of a fetched
 * space asks the listener, shows the placeholder screen of standin.AdScreen and reports it
 * rendered and opened, then, when it is closed, the video completed and the ad closed. A space
 * with no fetched ad fails to render.
 */
package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;
import standin.SdkRecord;

public final class FlurryAds {
    private static FlurryAdListener sListener;
    private static final Set<String> sFetched = new HashSet<String>();

    private FlurryAds() {
    }

    public static synchronized void setAdListener(FlurryAdListener listener) {
        sListener = listener;
    }

    public static void enableTestAds(boolean enabled) {
        SdkRecord.add("FlurryAds.enableTestAds", enabled);
    }

    public static synchronized void fetchAd(Context context, final String space, ViewGroup layout, FlurryAdSize size) {
        SdkRecord.add("FlurryAds.fetchAd", space, size);
        sFetched.add(space);
        final FlurryAdListener listener = sListener;
        if (listener != null) {
            AdScreen.post(new Runnable() {
                @Override
                public void run() {
                    listener.spaceDidReceiveAd(space);
                }
            });
        }
    }

    public static void displayAd(Activity activity, final String space, ViewGroup layout) {
        final FlurryAdListener listener;
        boolean fetched;
        synchronized (FlurryAds.class) {
            listener = sListener;
            fetched = sFetched.contains(space);
        }
        if (!fetched) {
            if (listener != null) {
                listener.onRenderFailed(space);
            }
            return;
        }
        if (listener != null && !listener.shouldDisplayAd(space, FlurryAdType.VIDEO)) {
            return;
        }
        synchronized (FlurryAds.class) {
            sFetched.remove(space);
        }
        AdScreen.show(activity, "Flurry ad " + space, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onRendered(space);
                listener.onAdOpened(space);
            }
        }, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onVideoCompleted(space);
                listener.onAdClosed(space);
            }
        });
    }
}
