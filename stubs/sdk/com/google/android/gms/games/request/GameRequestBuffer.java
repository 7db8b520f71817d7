/*
 * Stand-in for Google Play games services' request list
 * (com.google.android.gms.games.request.GameRequestBuffer).
 */
package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.List;

public class GameRequestBuffer {
    private final List<GameRequest> mRequests;

    GameRequestBuffer(List<GameRequest> requests) {
        mRequests = new ArrayList<GameRequest>(requests);
    }

    public int getCount() {
        return mRequests.size();
    }
}
