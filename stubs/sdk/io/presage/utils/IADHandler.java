/*
 * Stand-in for Ogury Presage's ad handler (io.presage.utils): hears whether an ad was found and
 * when it was closed.
 */
package io.presage.utils;

public interface IADHandler {
    void onAdFound();

    void onAdNotFound();

    void onAdClosed();
}
