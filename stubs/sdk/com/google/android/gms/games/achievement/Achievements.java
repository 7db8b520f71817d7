/*
 * Stand-in for Google Play games services' achievements API
 * (com.google.android.gms.games.achievement.Achievements): keeps the steps and unlocks it is
 * given (STEPS, UNLOCKED) for a run to read; the achievements screen is action ACTION_SHOW.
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

public class Achievements {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Map<String, Integer> STEPS = new ConcurrentHashMap<String, Integer>();
    public static final Set<String> UNLOCKED = Collections.synchronizedSet(new HashSet<String>());

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.check(Games.API);
        STEPS.merge(id, numSteps, Integer::sum);
    }

    /** Steps only ever go up: a lower count than the one reached is ignored. */
    public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        client.check(Games.API);
        STEPS.merge(id, numSteps, Math::max);
    }

    public void unlock(GoogleApiClient client, String id) {
        client.check(Games.API);
        UNLOCKED.add(id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.check(Games.API);
        return new Intent(ACTION_SHOW);
    }
}
