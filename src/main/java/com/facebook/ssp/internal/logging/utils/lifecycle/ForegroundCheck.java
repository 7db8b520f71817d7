package com.facebook.ssp.internal.logging.utils.lifecycle;

/**
 * Re-evaluates the monitor's foreground state and notifies listeners when it returns to the
 * foreground.
 */
class ForegroundCheck implements Runnable{
    ForegroundMonitor monitor;
    @Override
    public void run() {
        // Notifies only on a background-to-foreground transition; staying resumed while foreground
        // does nothing.
        if (monitor.resumed) {
            if (!monitor.foreground) {
                monitor.foreground =true;
                monitor.notifyForeground();
            }
        } else {
            monitor.foreground =false;
        }
        // Cleared last so another check can be posted once this evaluation is done.
        monitor.postPending =false;
    }
}
