/*
 * Stand-in for Google Play games services' events API (com.google.android.gms.games.event.Events):
 * records each increment in standin.SdkRecord.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.SdkRecord;

public class Events {
    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        client.check(Games.API);
        SdkRecord.add("Games.incrementEvent", eventId, incrementAmount);
    }
}
