package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the network while resources are being downloaded. When the connection comes back after
 * it was lost, the download is restarted; it resumes from the partial files.
 */
final class NetworkWatcher {
    /**
     * Static, so a second enable, even from another activity, finds the receiver already
     * registered.
     */
    private static BroadcastReceiver sReceiver = null;

    private NetworkWatcher() {
    }

    /**
     * Safe to call repeatedly: only one receiver is registered until disable is called.
     */
    static void enable(Activity activity) {
        if (sReceiver != null) {
            return;
        }

        sReceiver = new BroadcastReceiver() {
            // Per receiver. A restart needs a lost state first, so a connection that was never
            // lost restarts nothing.
            private boolean mLost = false;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    mLost = true;
                } else if (mLost && !isInitialStickyBroadcast()) {
                    mLost = false;
                    Utils.logWarn("Network is back, restarting download");
                    // Stopped before starting, so the old download never runs alongside the new
                    // one.
                    ResourcesManager.stopDownload();
                    ResourcesManager.startDownload();
                }
            }
        };
        activity.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Called on every success and failure, also when enable never was. The activity is the one
     * given to enable.
     */
    static void disable(Activity activity) {
        if (sReceiver == null) {
            return;
        }

        try {
            activity.unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException e) {
            Utils.logWarn("Network watcher was not registered");
        }
        // Cleared even when unregistering failed, so a later enable registers again.
        sReceiver = null;
    }
}
