/*
 * Stand-in for Google Play games services' events API (com.google.android.gms.games.event.Events):
 * keeps each event's count (COUNTS) for a run to read.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Events {
    public static final Map<String, Integer> COUNTS = new ConcurrentHashMap<String, Integer>();

    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        client.check(Games.API);
        COUNTS.merge(eventId, incrementAmount, Integer::sum);
    }
}
