/*
 * Stand-in for Google Play games services' requests API (com.google.android.gms.games.request.Requests).
 * The player's inbox holds the requests other players send (receive(), the service's side), and
 * the registered listener hears each on the main thread; accepting takes a request out of the
 * inbox and is recorded in standin.SdkRecord. The send screen (ACTION_SEND, with the request's type, data, lifetime and
 * description as extras) and the inbox screen (ACTION_INBOX) answer through the activity result;
 * the inbox screen's result lists the chosen request ids in EXTRA_REQUEST_IDS.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkRecord;

public class Requests {
    public static final String ACTION_SEND = "com.google.android.gms.games.SEND_REQUEST";
    public static final String ACTION_INBOX = "com.google.android.gms.games.SHOW_REQUEST_INBOX";
    public static final String EXTRA_REQUEST_IDS = "requests";

    private final List<GameRequest> mInbox = new CopyOnWriteArrayList<GameRequest>();
    private volatile OnRequestReceivedListener mListener;

    public static final class LoadRequestsResult implements Result {
        private final List<GameRequest> mRequests;

        LoadRequestsResult(List<GameRequest> requests) {
            mRequests = requests;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }

        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> ofType = new ArrayList<GameRequest>();
            for (GameRequest request : mRequests) {
                if (request.getType() == type) {
                    ofType.add(request);
                }
            }
            return new GameRequestBuffer(ofType);
        }
    }

    /** The inbox holds inbound requests only; those whose type is among the type bits are loaded. */
    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection,
            int types, int sortOrder) {
        client.check(Games.API);
        // requestDirection and sortOrder are ignored, so outbound requests never come back, unlike
        // the service.
        List<GameRequest> found = new ArrayList<GameRequest>();
        for (GameRequest request : mInbox) {
            if ((request.getType() & types) != 0) {
                found.add(request);
            }
        }
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(found));
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays,
            Bitmap icon, String description) {
        client.check(Games.API);
        return new Intent(ACTION_SEND).putExtra("type", type).putExtra("data", data)
                .putExtra("lifetime", requestLifetimeDays).putExtra("icon", icon)
                .putExtra("description", description);
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        client.check(Games.API);
        return new Intent(ACTION_INBOX);
    }

    public void acceptRequests(GoogleApiClient client, List<String> requestIds) {
        client.check(Games.API);
        // Unknown ids are skipped silently; the service reports an outcome per request.
        for (GameRequest request : byIds(requestIds)) {
            mInbox.remove(request);
            SdkRecord.add("Games.acceptRequest", request.getRequestId());
        }
    }

    public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
        return byIds(response.getStringArrayListExtra(EXTRA_REQUEST_IDS));
    }

    /** The requests a connection hint carries (under EXTRA_REQUEST_IDS); none without a hint. */
    public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        return byIds(bundle == null ? null : bundle.getStringArrayList(EXTRA_REQUEST_IDS));
    }

    public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
        client.check(Games.API);
        mListener = listener;
    }

    /** Another player's request arrives in the inbox. */
    public void receive(final GameRequest request) {
        mInbox.add(request);
        final OnRequestReceivedListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRequestReceived(request));
        }
    }

    private ArrayList<GameRequest> byIds(List<String> requestIds) {
        ArrayList<GameRequest> found = new ArrayList<GameRequest>();
        if (requestIds != null) {
            for (GameRequest request : mInbox) {
                if (requestIds.contains(request.getRequestId())) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
