/*
 * Stand-in for Google Play games services' saved-game metadata
 * (com.google.android.gms.games.snapshot.SnapshotMetadata).
 */
package com.google.android.gms.games.snapshot;

/**
 * It lacks the library's public getters for description and played time.
 */
public class SnapshotMetadata {
    final String mDescription;
    final long mPlayedTime;
    private final long mLastModifiedTimestamp;

    SnapshotMetadata(String description, long playedTime, long lastModifiedTimestamp) {
        mDescription = description;
        mPlayedTime = playedTime;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }
}
