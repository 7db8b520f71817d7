/*
 * Holds process-wide state for the SDK: the application context, the registered listener, the app
 * id read from manifest metadata, and the handler that drives periodic syncs. onGameActivityCreate
 * stores the context, asks ZaltatorService to initialize and tries to start the dynamic library.
 * startPeriodicSyncing then reads the offset and interval from ConfigurationManager using that
 * stored context, so setAppContext or onGameActivityCreate must run first. No locking guards the
 * fields beyond the synchronized getInstance.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.zaltator.api.ZaltatorListener;
import com.zaltator.components.DynamicBroadcastReceiver;
import com.zaltator.components.PeriodicTaskHandler;
import com.zaltator.components.ZaltatorService;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ZaltatorManager {
    private static ZaltatorManager sInstance = null;

    private Context mAppContext = null;
    private ZaltatorListener mListener = null;

    // periodic tasks attributes
    private PeriodicTaskHandler mPeriodicTaskHandler = null;

    // manifest loaded conf
    private ManifestConfHolder mConfHolder = null;

    private ZaltatorManager() { }

    public synchronized static ZaltatorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZaltatorManager();
        }
        return sInstance;
    }

    /**
     * Reads com.zaltator.app_id from the application's meta-data; as soon as a holder exists,
     * later calls return true without rereading the manifest. Returns false and logs on a null
     * context, a missing Bundle or key, or a failed package lookup.
     */
    private boolean loadManifestConf(Context appContext) {
        if (mConfHolder != null) {
            return true;
        }

        try {
            if (appContext == null) {
                Logger.e("ZaltatorManager", "unable to load manifest. no context.");
                return false;
            }

            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA
            );

            Bundle bundle = info.metaData;

            mConfHolder = new ManifestConfHolder();
            mConfHolder.zaltatorAppId = bundle == null ? null : bundle.getString("com.zaltator.app_id");
            if (mConfHolder.zaltatorAppId == null) {
                Logger.e("ZaltatorManager", "mandatory metadata field is missing - com.zaltator.app_id" );
                return false;
            }

            return true;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("ZaltatorManager", "unable to retrieve metadata fields", e);
            mConfHolder = null;
            return false;
        }
    }

    public void setAppContext(Context appContext) {
        mAppContext = appContext.getApplicationContext();

        Logger.v("ZaltatorManager", "application context was set");
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Listeners are compared by reference. Only a different one resets DynamicBroadcastReceiver's
     * show-notification flag, so registering the same listener again leaves that flag as it is.
     */
    public void setListener(Context appContext, ZaltatorListener listener) {
        if (mListener != listener) {
            Logger.v("ZaltatorManager", "setting a new listener");
            mListener = listener;
            DynamicBroadcastReceiver.setIsShowNotificationTriggered(appContext, false);
        }
    }

    public ZaltatorListener getListener() {
        if (mListener == null) {
            Logger.w("ZaltatorManager", "getListener was called but no listener is registered");
        }

        return mListener;
    }

    /**
     * Returns null when the manifest lacks the app id or could not be read.
     */
    public String getZaltatorAppId(Context appContext) {
        loadManifestConf(appContext);
        return mConfHolder == null ? null : mConfHolder.zaltatorAppId;
    }

    public void onGameActivityCreate(Context appContext) {
        Logger.v("ZaltatorManager", "onGameActivityCreate");

        // Stored first because startPeriodicSyncing and callers of getAppContext depend on it.
        setAppContext(appContext);

        Logger.v("ZaltatorManager", "sending initialize request to ZaltatorService");
        Intent intent = new Intent(appContext, ZaltatorService.class);
        intent.setAction("init_zaltator");
        // The service receives the init_zaltator action. The dynamic library init below does not
        // wait for it and may only log a warning until the package has been downloaded.
        appContext.startService(intent);

        // initialize the dynamic library
        ZaltatorDynamicLibraryManager.safeInit(appContext);
    }

    /**
     * Only one handler exists at a time: a second call while one exists is ignored until
     * stopPeriodicSyncing clears it.
     */
    public void startPeriodicSyncing() {
        if (mPeriodicTaskHandler != null) {
            Logger.v("ZaltatorManager", "periodic handler already exists. ignoring start request");
        } else {
            mPeriodicTaskHandler = new PeriodicTaskHandler(Looper.getMainLooper(), mAppContext);

            try {
                int offsetInSeconds = ConfigurationManager.getInstance().getConfig(mAppContext).getInt(
                        ConfigurationManager.Keys.PERIODIC_SYNCS_OFFSET_IN_SECONDS.toString()
                );
                int intervalInSeconds = ConfigurationManager.getInstance().getConfig(mAppContext).getInt(
                        ConfigurationManager.Keys.PERIODIC_SYNCS_INTERVAL_IN_SECONDS.toString()
                );

                // Message what 1 carries the interval in seconds as arg1 for PeriodicTaskHandler.
                // The first message is delayed by the offset, so an offset of 30 becomes 30000 ms.
                Message message = mPeriodicTaskHandler.obtainMessage(1,
                        intervalInSeconds, 0);

                mPeriodicTaskHandler.sendMessageDelayed(message,
                        TimeUnit.MILLISECONDS.convert(offsetInSeconds, TimeUnit.SECONDS));

                Logger.v("ZaltatorManager", "periodic handler messages have been started");

            } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
                Logger.w("ZaltatorManager", "missing configuration - unable to start periodic syncs");
            }
        }
    }

    public void stopPeriodicSyncing() {
        if (mPeriodicTaskHandler != null) {
            // Removing pending what-1 messages and dropping the handler lets a later
            // startPeriodicSyncing build a fresh one.
            mPeriodicTaskHandler.removeMessages(1);
            mPeriodicTaskHandler = null;

            Logger.v("ZaltatorManager", "periodic handler messages have been removed");

        } else {
            Logger.w("ZaltatorManager", "periodic handler not exists. ignoring stop request");
        }
    }

    // data holders

    private class ManifestConfHolder {
        public String zaltatorAppId;
    }
}
