/*
 * Stand-in for Google Drive's API token (com.google.android.gms.drive.Drive): saved games keep
 * their data in the app folder of Drive, so a client must be built with it to use snapshots.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
    public static final Api<Void> API = new Api<Void>("Drive.API");
}
