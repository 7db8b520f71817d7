/*
 * Stand-in for Google Play games services' activity result codes
 * (com.google.android.gms.games.GamesActivityResultCodes).
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;
}
