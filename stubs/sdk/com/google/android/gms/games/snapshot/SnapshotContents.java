/*
 * Stand-in for Google Play games services' saved-game data (com.google.android.gms.games.snapshot.SnapshotContents).
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data.clone();
    }

    /**
     * It always returns true here, while the library's write can fail and return false.
     */
    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return data();
    }

    byte[] data() {
        return mData.clone();
    }
}
