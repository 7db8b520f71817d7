/*
 * Stand-in for Google Play games services' saved-game metadata change
 * (com.google.android.gms.games.snapshot.SnapshotMetadataChange).
 */
package com.google.android.gms.games.snapshot;

/**
 * Fields left unset are committed as null and zero here, while the library leaves them unchanged;
 * it has no cover image or progress.
 */
public final class SnapshotMetadataChange {
    final String mDescription;
    final long mPlayedTimeMillis;

    private SnapshotMetadataChange(Builder builder) {
        mDescription = builder.mDescription;
        mPlayedTimeMillis = builder.mPlayedTimeMillis;
    }

    public static final class Builder {
        private String mDescription;
        private long mPlayedTimeMillis;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            mDescription = metadata.mDescription;
            mPlayedTimeMillis = metadata.mPlayedTime;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            mPlayedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this);
        }
    }
}
