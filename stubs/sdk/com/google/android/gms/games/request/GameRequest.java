/*
 * Stand-in for Google Play games services' gift or wish request
 * (com.google.android.gms.games.request.GameRequest).
 */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

public class GameRequest {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;

    private final String mRequestId;
    private final int mType;
    private final Player mSender;
    private final byte[] mData;

    public GameRequest(String requestId, int type, Player sender, byte[] data) {
        mRequestId = requestId;
        mType = type;
        mSender = sender;
        mData = data;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getType() {
        return mType;
    }

    public Player getSender() {
        return mSender;
    }

    public byte[] getData() {
        return mData;
    }
}
