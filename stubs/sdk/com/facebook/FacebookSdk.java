/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): keeps the application
 * context it is initialised with; no settings are fetched from any server.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }
}
