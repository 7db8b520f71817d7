/*
 * Stand-in for Google Play games services' players API (com.google.android.gms.games.Players):
 * the current player is the account the client is connected to.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        String id = getCurrentPlayerId(client);
        // The display name repeats the account name, not a profile name.
        return new Player(id, id);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        client.check(Games.API);
        return client.getAccountName();
    }
}
