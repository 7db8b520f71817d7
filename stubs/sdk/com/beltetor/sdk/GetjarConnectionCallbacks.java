/*
 * Stand-in for the GetJar client's connection callbacks (com.beltetor.sdk.GetjarConnectionCallbacks).
 */
package com.beltetor.sdk;

public interface GetjarConnectionCallbacks {
    void onConnected();

    void onConnectionFailed(GetjarConnectionResult result);
}
