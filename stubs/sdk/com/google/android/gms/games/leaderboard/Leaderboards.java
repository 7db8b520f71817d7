/*
 * Stand-in for Google Play games services' leaderboards API
 * (com.google.android.gms.games.leaderboard.Leaderboards): records every score submitted in
 * standin.SdkRecord; the leaderboard screens are action ACTION_SHOW.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.SdkRecord;

public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.check(Games.API);
        return new Intent(ACTION_SHOW);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.check(Games.API);
        SdkRecord.add("Games.submitScore", leaderboardId, score);
    }
}
