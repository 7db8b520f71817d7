/*
 * Stand-in for Google Play games services' leaderboards API
 * (com.google.android.gms.games.leaderboard.Leaderboards): keeps every score submitted, by
 * leaderboard (SCORES), for a run to read; the leaderboard screens are action ACTION_SHOW.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final Map<String, List<Long>> SCORES = new ConcurrentHashMap<String, List<Long>>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.check(Games.API);
        return new Intent(ACTION_SHOW);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.check(Games.API);
        SCORES.computeIfAbsent(leaderboardId, id -> new CopyOnWriteArrayList<Long>()).add(score);
    }
}
