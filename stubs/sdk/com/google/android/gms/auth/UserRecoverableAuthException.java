/*
 * Stand-in for Google Play services' token error that the user can resolve
 * (com.google.android.gms.auth.UserRecoverableAuthException), with the screen that resolves it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
