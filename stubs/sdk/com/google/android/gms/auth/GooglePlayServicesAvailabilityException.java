/*
 * Stand-in for Google Play services' token error when the services are missing
 * (com.google.android.gms.auth.GooglePlayServicesAvailabilityException).
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
