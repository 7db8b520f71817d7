/*
 * Stand-in for Google Play games services' request listener
 * (com.google.android.gms.games.request.OnRequestReceivedListener).
 */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
    void onRequestReceived(GameRequest request);

    void onRequestRemoved(String requestId);
}
