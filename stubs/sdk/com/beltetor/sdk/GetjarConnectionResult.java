/*
 * Stand-in for the GetJar client's failed connection (com.beltetor.sdk.GetjarConnectionResult):
 * the screen that may resolve it, if any.
 */
package com.beltetor.sdk;

import android.content.Intent;

public class GetjarConnectionResult {
    private final Intent mResolutionIntent;

    public GetjarConnectionResult(Intent resolutionIntent) {
        mResolutionIntent = resolutionIntent;
    }

    public boolean hasResolution() {
        return mResolutionIntent != null;
    }

    public Intent getResolutionIntent() {
        return mResolutionIntent;
    }
}
