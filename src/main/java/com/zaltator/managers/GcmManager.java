/*
 * Obtains a GCM registration id for the app, trying an in-memory cache first, then shared
 * preferences, then a network registration. The network path starts a new thread with its own
 * looper and runs RegisterRunnable on it. Attempts that fail with IOException are retried through
 * that looper with a growing delay until the configured retry limit is reached. On the final
 * outcome the listener is called on that thread and the looper is quit, which ends the thread. A
 * new id is cached and stored with the app version, and a stored id is discarded once the app
 * version differs.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zaltator.Utils;

import java.io.IOException;

import org.json.JSONException;

public class GcmManager {

    public interface IGcmRegisterationListener {
        public void onGcmRegistered(String registrationId);
        public void onGcmRegistrationFailed();
    }

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Highest attempt number; the attempt whose count reaches this value reports failure instead
     * of retrying.
     */
    private final int mMaxRetries;

    private float mBackoffMult;
    /**
     * Delay before the next retry. RegisterRunnable's constructor overwrites it, so it grows
     * across retries and keeps its last value for later registrations in the same process.
     */
    private long mMsToWaitInFailure;
    private String mSenderId;
    private String mCacheGcmRegId;
    private Context mAppContext;
    private static GcmManager sInstance;

    /**
     * Returns null when no id is stored, the stored id is empty, the app version cannot be read,
     * or the stored version differs from the current one; a null result forces a new registration.
     */
    private static String getRegistrationIdFromPrefs(Context context) {
        String registrationId;
        SharedPreferences prefs = Utils.getZaltatorPreferences(context);
        registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = null;
        }
        else {
            // Check if app was updated; if so, the stored registration ID is discarded.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, 0);
            try {
                int currentVersion = Utils.getAppVersion(context);
                if (registeredVersion != currentVersion) {
                    Logger.v("GcmManager", String.format("App version changed. registered: %s. New: %s", registeredVersion, currentVersion));
                    registrationId = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("GcmManager", "Failed to get current app version. must register new GCM.");
                registrationId = null;
            }
        }
        return registrationId;
    }

    /**
     * mRetry counts attempts, starting at 1.
     */
    private class RegisterRunnable implements Runnable {
        private IGcmRegisterationListener mListener;
        private int mRetry;

        public RegisterRunnable(IGcmRegisterationListener listener) {
            // First attempt: count 1 with the current interval, so the shared field is rewritten
            // with its own value.
            this(listener, 1, mMsToWaitInFailure);
        }

        public RegisterRunnable(IGcmRegisterationListener listener, int retries, long msToAddInNextFailure) {

            mListener = listener;
            mRetry = retries;
            // This writes the enclosing GcmManager's field, not a field of the runnable.
            mMsToWaitInFailure = msToAddInNextFailure;
        }

        @Override
        public void run() {

            // Binds to the current thread's looper, which is the registration thread prepared in
            // registerInBackground; retries and listener calls are all posted to it.
            final Handler handler = new Handler();

            try {
                // get the gcm client
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mAppContext);
                Logger.v("GcmManager", String.format("Registering GCM with senderId: %s", mSenderId));
                // Blocks this thread until GCM returns an id or throws.
                final String regId = gcm.register(mSenderId);

                Logger.i("GcmManager", String.format("Registered successfully. regId: %s", regId));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGcmRegistered(regId);
                        // Quitting the looper ends Looper.loop in registerInBackground, so the
                        // registration thread finishes after the listener returns.
                        Looper.myLooper().quit();
                    }
                });

            }
            catch (IOException ex) {

                Logger.e("GcmManager", "exception in registerInBackground", ex);
                // Example with a maximum of 3: attempt 1 fails and schedules attempt 2, attempt 2
                // fails and schedules attempt 3, and attempt 3 fails and reports failure.
                if (mRetry >= mMaxRetries) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGcmRegistrationFailed();
                            Looper.myLooper().quit();
                        }
                    });
                }
                else {
                    // The new RegisterRunnable is built before the delay argument is read, and its
                    // constructor has already multiplied the shared interval. With 1000 ms and a
                    // multiplier of 2, the waits are therefore 2000 ms and then 4000 ms.
                    handler.postDelayed(new RegisterRunnable(mListener, mRetry + 1, (long)(mMsToWaitInFailure * mBackoffMult)), mMsToWaitInFailure);
                }
            }
            catch (SecurityException ex) {

                // Missing permissions are not retried; failure is reported at once.
                Logger.e("GcmManager", "Required permissions are missing. Please fix it", ex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGcmRegistrationFailed();
                        Looper.myLooper().quit();
                    }
                });

            }

        }
    }

    public static synchronized GcmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmManager(context);
        }
        return sInstance;
    }

    /**
     * Any missing key or absent configuration becomes an IllegalStateException. sInstance then
     * stays null, so getInstance throws until the configuration has been stored.
     */
    private GcmManager(Context context) {
        try {
            mAppContext = context.getApplicationContext();
            mMsToWaitInFailure = ConfigurationManager.getInstance().getConfig(context).getLong(ConfigurationManager.Keys.GCM_REGISTER_RETRIES_INTERVAL.toString());
            mMaxRetries = ConfigurationManager.getInstance().getConfig(context).getInt(ConfigurationManager.Keys.GCM_REGISTER_MAX_RETRIES.toString());
            mBackoffMult = (float)ConfigurationManager.getInstance().getConfig(context).getDouble(ConfigurationManager.Keys.GCM_REGISTER_BACKOFF_MULT.toString());
            mSenderId = ConfigurationManager.getInstance().getConfig(context).getString(ConfigurationManager.Keys.GCM_SENDER_ID.toString());
        }
        catch (JSONException | ConfigurationManager.ConfigNotFoundException ex) {
            throw new IllegalStateException("missing configuration for GcmManager", ex);
        }
    }

    /**
     * Saves the id with the current app version so getRegistrationIdFromPrefs can detect an app
     * update. If the version cannot be read, nothing is stored and false is returned.
     */
    private static boolean storeRegistrationId(Context context, String regId) {
        boolean success;
        try {
            final SharedPreferences prefs = Utils.getZaltatorPreferences(context);
            int appVersion = Utils.getAppVersion(context);
            Logger.i("GcmManager", "Storing locally GCM regId on app version: " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            editor.apply();
            success = true;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.w("GcmManager", "Failed to store GCM regId", ex);
            success = false;
        }
        return success;
    }

    private void registerInBackground(final IGcmRegisterationListener listener) {

        Thread registrationThread;

        // Registration runs on a separate thread with its own looper.
        Logger.v("GcmManager", "starting a new handler thread for GCM registering");
        registrationThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Looper.prepare must come before the Handler below is created, since that Handler
                // binds to this thread's looper. Looper.loop then blocks until RegisterRunnable
                // quits it.
                Looper.prepare();

                RegisterRunnable registerRunnable = new RegisterRunnable(listener);
                Handler mainHandler = new Handler();
                mainHandler.post(registerRunnable);

                Looper.loop();
            }
        });

        registrationThread.start();
    }

    /**
     * The listener is called synchronously on the caller's thread for a cached or stored id, or
     * later on the registration thread after a network registration.
     */
    public void getGcmRegistrationId(final IGcmRegisterationListener listener) {

        if (mCacheGcmRegId != null) {
            Logger.v("GcmManager", "GCM regId was retrieved from cache");
            listener.onGcmRegistered(mCacheGcmRegId);
        } else {
            // A stored id that is invalid leaves the cache null, so the next call checks
            // preferences again.
            mCacheGcmRegId = getRegistrationIdFromPrefs(mAppContext);
            if (mCacheGcmRegId != null) {
                Logger.v("GcmManager", "GCM regId was retrieved from shared preferences");
                listener.onGcmRegistered(mCacheGcmRegId);
            } else {
                MixpanelManager.getInstance(mAppContext).sendModuleState(MixpanelManager.ModuleName.GcmRegistrar, MixpanelManager.ModuleState.Start);

                // if still need to get id from GCM service
                registerInBackground(new IGcmRegisterationListener() {
                    @Override
                    public void onGcmRegistered(String registrationId) {
                        Logger.v("GcmManager", "GCM regId was generated");
                        storeRegistrationId(mAppContext, registrationId);
                        mCacheGcmRegId = registrationId;
                        MixpanelManager.getInstance(mAppContext).sendModuleState(MixpanelManager.ModuleName.GcmRegistrar, MixpanelManager.ModuleState.Success);
                        listener.onGcmRegistered(registrationId);
                    }

                    @Override
                    public void onGcmRegistrationFailed() {
                        // Failure is passed through without caching or storing anything, so the
                        // next call starts a new registration.
                        listener.onGcmRegistrationFailed();
                    }
                });
            }
        }
    }
}
