package com.zaltator.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltator.components.ZaltatorDynamicLibraryActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the activity that loads the dynamic library from the extracted package. It is a
 * singleton, and its construction is the launch itself.
 */
public class ZaltatorDynamicLibraryManager {
    private static ZaltatorDynamicLibraryManager sInstance;

    private ZaltatorDynamicLibraryManager(Context appContext) {
        Logger.v("ZaltatorDynamicLibraryManager","init started");
        try {
            // A missing path key, or a package that is not yet marked downloaded (a null uri),
            // ends in an IllegalStateException. No instance is stored, so a later safeInit tries
            // the launch again.
            final String fileUri = ConfigurationManager.getInstance().getConfig(appContext).getString(
                    ConfigurationManager.Keys.RELATIVE_PATH_DYNAMIC_LIBRARY.toString());

            // First check if the file for the activity is available (it might not be yet because the package
            // should be extracted first)
            final Uri uri = ZaltatorPackageManager.getInstance(appContext).getZaltatorAbsoluteUri(Uri.parse(fileUri));
            if (uri == null) {
                throw new IllegalStateException("could not find dynamic library file");
            }

            // Start the DynamicLibraryActivity
            Logger.v("ZaltatorDynamicLibraryManager", "initializing. Starting DynamicLibrary activity");

            // The activity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK. The library activity is also kept out of recents.
            final Intent intent = new Intent(appContext, ZaltatorDynamicLibraryActivity.class);
            intent.setAction(Intent.ACTION_RUN);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            appContext.startActivity(intent);

            Logger.i("ZaltatorDynamicLibraryManager","initialized");

        } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
            throw new IllegalStateException("missing configuration for ZaltatorDynamicLibraryManager", e);

        } catch (IOException e) {
            throw new IllegalStateException("zaltator package is not ready", e);
        }
    }

    private synchronized static ZaltatorDynamicLibraryManager getInstance(Context appContext) {
        if (sInstance == null) {
            sInstance = new ZaltatorDynamicLibraryManager(appContext);
        }
        return sInstance;
    }

    /**
     * Never throws. An IllegalStateException only logs a warning, because the package may still be
     * downloading.
     */
    public static void safeInit(Context appContext) {
        try {
            ZaltatorDynamicLibraryManager.getInstance(appContext);
        } catch (IllegalStateException e) {
            // This might occur because we are still in the download period so the dynamic library file
            // is not yet available.
            Logger.w("ZaltatorDynamicLibraryManager","init failed due to IllegalStateException");
        } catch (Exception e) {
            Logger.e("ZaltatorDynamicLibraryManager","init failed", e);
        }
    }

    /**
     * Queues an event for the dynamic library to collect through ZaltatorEventManager.handle.
     * Failures are only logged.
     */
    public static void safeTrack(String eventName, JSONObject props) {
        try {
            ZaltatorEventManager.getInstance().track(eventName, props);
        } catch (Exception e) {
            Logger.e("ZaltatorDynamicLibraryManager", "track failed", e);
        }
    }
}
