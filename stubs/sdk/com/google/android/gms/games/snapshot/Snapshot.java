/*
 * Stand-in for Google Play games services' opened saved game (com.google.android.gms.games.snapshot.Snapshot).
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String mName;
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;

    Snapshot(String name, SnapshotMetadata metadata, byte[] data) {
        mName = name;
        mMetadata = metadata;
        mContents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
