/*
 * Stand-in for AdColony's SDK (com.jirbo.adcolony, served by no registry). It keeps the activity
 * and zones it is configured with, answers a zone's status from them and shows a zone's video as
 * the plain placeholder screen of standin.AdScreen. A V4VC zone's reward is set up on AdColony's
 * side, so a run or a test gives it with setZoneReward; closing a V4VC video reports that reward
 * to the listeners the code added (success false, nothing, for a zone with no reward set up).
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.AdScreen;
import standin.SdkRecord;

public final class AdColony {
    private static Activity sActivity;
    private static final Set<String> sZones = new HashSet<String>();
    private static final Map<String, AdColonyV4VCReward> sRewards = new HashMap<String, AdColonyV4VCReward>();
    private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

    private AdColony() {
    }

    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sActivity = activity;
        sZones.clear();
        sZones.addAll(Arrays.asList(zoneIds));
        SdkRecord.add("AdColony.configure", clientOptions, appId, zoneIds);
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void pause() {
        SdkRecord.add("AdColony.pause");
    }

    public static synchronized void resume(Activity activity) {
        sActivity = activity;
        SdkRecord.add("AdColony.resume");
    }

    /** "active" for a zone the SDK was configured with, "invalid" for any other. */
    public static synchronized String statusForZone(String zoneId) {
        return sZones.contains(zoneId) ? "active" : "invalid";
    }

    /** The reward a V4VC zone gives, as set up on AdColony's side: given by a run or a test. */
    public static synchronized void setZoneReward(String zoneId, String name, int amount) {
        sRewards.put(zoneId, new AdColonyV4VCReward(true, name, amount));
    }

    /** Shows the zone's video; when it is closed, a V4VC video's reward goes to the listeners. */
    static synchronized void show(final String zoneId, final boolean v4vc) {
        if (sActivity == null || !sZones.contains(zoneId)) {
            SdkRecord.add("AdColony.noAd", zoneId);
            return;
        }
        AdScreen.show(sActivity, "AdColony video " + zoneId, null, v4vc ? new Runnable() {
            @Override
            public void run() {
                reward(zoneId);
            }
        } : null);
    }

    private static void reward(String zoneId) {
        AdColonyV4VCReward reward;
        List<AdColonyV4VCListener> listeners;
        synchronized (AdColony.class) {
            reward = sRewards.get(zoneId);
            listeners = new ArrayList<AdColonyV4VCListener>(sV4VCListeners);
        }
        if (reward == null) {
            reward = new AdColonyV4VCReward(false, "", 0);
        }
        for (AdColonyV4VCListener listener : listeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
