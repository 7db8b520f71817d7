/*
 * Stand-in for the Supersonic SDK's configuration (com.supersonic.adapters.supersonicads.SupersonicConfig):
 * with client-side callbacks on, offerwall credits are told to the app's listener.
 */
package com.supersonic.adapters.supersonicads;

public final class SupersonicConfig {
    private static final SupersonicConfig sConfig = new SupersonicConfig();
    private volatile boolean mClientSideCallbacks;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        mClientSideCallbacks = clientSideCallbacks;
    }

    public boolean getClientSideCallbacks() {
        return mClientSideCallbacks;
    }
}
