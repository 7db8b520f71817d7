/*
 * Stand-in for Google Play games services' saved games API (com.google.android.gms.games.snapshot.Snapshots).
 * Saved games are kept per account and name; the client must be built with Drive's API, where
 * they live. Opening a missing one without creating it gives STATUS_SNAPSHOT_NOT_FOUND; a commit
 * keeps the contents and the metadata change, and is recorded in standin.SdkRecord. One device
 * makes no conflicts; resolving one commits the chosen snapshot. saved() gives the committed
 * bytes for a run to read.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.SdkRecord;

public class Snapshots {
    private final Map<String, Snapshot> mSaved = new ConcurrentHashMap<String, Snapshot>();

    public static final class OpenSnapshotResult implements Result {
        private final Status mStatus;
        private final Snapshot mSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            mStatus = new Status(statusCode);
            mSnapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }

        @Override
        public String toString() {
            return "OpenSnapshotResult{" + mStatus + "}";
        }
    }

    public static final class CommitSnapshotResult implements Result {
        private final Status mStatus;

        CommitSnapshotResult(int statusCode) {
            mStatus = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        String key = key(client, fileName);
        Snapshot saved = mSaved.get(key);
        OpenSnapshotResult result;
        if (saved != null) {
            result = open(key, saved);
        } else if (createIfNotFound) {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_OK,
                    new Snapshot(key, new SnapshotMetadata(null, 0, System.currentTimeMillis()), new byte[0]));
        } else {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
        }
        return new PendingResult<OpenSnapshotResult>(result);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        client.check(Drive.API);
        mSaved.put(snapshot.mName, new Snapshot(snapshot.mName, new SnapshotMetadata(change.mDescription,
                change.mPlayedTimeMillis, System.currentTimeMillis()), snapshot.getSnapshotContents().data()));
        SdkRecord.add("Games.commitSnapshot", snapshot.mName, change.mDescription);
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        // conflictId is ignored: the chosen snapshot is committed whatever the id.
        commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().fromMetadata(snapshot.getMetadata()).build());
        return new PendingResult<OpenSnapshotResult>(open(snapshot.mName, mSaved.get(snapshot.mName)));
    }

    /** The bytes last committed to the account's saved game of that name, or null. */
    public byte[] saved(String accountName, String fileName) {
        Snapshot snapshot = mSaved.get(accountName + "/" + fileName);
        return snapshot == null ? null : snapshot.getSnapshotContents().data();
    }

    private static OpenSnapshotResult open(String key, Snapshot saved) {
        return new OpenSnapshotResult(GamesStatusCodes.STATUS_OK,
                new Snapshot(key, saved.getMetadata(), saved.getSnapshotContents().data()));
    }

    private static String key(GoogleApiClient client, String fileName) {
        client.check(Games.API);
        client.check(Drive.API);
        return client.getAccountName() + "/" + fileName;
    }
}
