/*
 * Stand-in for Google Play games services' achievements API
 * (com.google.android.gms.games.achievement.Achievements): keeps the player's steps and unlocks
 * (STEPS, UNLOCKED; a reset clears them) and records each call in standin.SdkRecord; the
 * achievements screen is action ACTION_SHOW.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.SdkRecord;

public class Achievements {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Map<String, Integer> STEPS = new ConcurrentHashMap<String, Integer>();
    public static final Set<String> UNLOCKED = Collections.synchronizedSet(new HashSet<String>());

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.check(Games.API);
        // Steps grow without limit and never unlock, unlike the service, which unlocks at the
        // total.
        STEPS.merge(id, numSteps, Integer::sum);
        SdkRecord.add("Games.incrementAchievement", id, numSteps);
    }

    /** Steps only ever go up: a lower count than the one reached is ignored. */
    public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        client.check(Games.API);
        STEPS.merge(id, numSteps, Math::max);
        SdkRecord.add("Games.setAchievementSteps", id, numSteps);
    }

    public void unlock(GoogleApiClient client, String id) {
        client.check(Games.API);
        UNLOCKED.add(id);
        SdkRecord.add("Games.unlockAchievement", id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.check(Games.API);
        return new Intent(ACTION_SHOW);
    }
}
