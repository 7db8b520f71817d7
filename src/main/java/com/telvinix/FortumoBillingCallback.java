package com.telvinix;

import android.app.Activity;

import java.io.File;

public interface FortumoBillingCallback {
    /**
     * Returns context to start the Fortumo billing activity.
     * @return context
     */
    Activity getActivity();

    /**
     * Returns a path to the directory that is suitable for storing
     * your persistent files on the shared external storage.
     * @return path to the directory
     */
    File getExternalDir();

    /**
     * Runs the callback on the game thread, which is where FortumoBilling calls its native
     * handlers.
     */
    void postToGameThread(Runnable callback);
}
