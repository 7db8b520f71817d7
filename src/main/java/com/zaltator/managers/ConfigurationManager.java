/*
 * Holds the server-supplied JSON configuration, persisted as a string in the Zaltator shared
 * preferences and cached in memory after the first successful parse. setConfig stores a new string
 * and replaces the cached object. loadConfig lazily parses the stored string, and getConfig
 * returns the cached object after loading it. copyToDir writes the configuration out as
 * server.json. Keys supplies the JSON field names, because each constant's toString returns its
 * lowercase key.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltator.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager {

    /**
     * Callers look values up with key.toString(); for example,
     * WAITING_FOR_GAME_CALLBACKS_TIMEOUT_IN_SECONDS.toString() gives
     * "waiting_for_game_callbacks_timeout_in_seconds".
     */
    public enum Keys {
        PACKAGE_URL("package_url"),
        SOCKET_TIMEOUT_MS("socket_timeout_ms"),
        SOCKET_MAX_RETRIES("socket_max_retries"),
        SOCKET_BACKOFF_MULT("socket_backoff_mult"),
        GCM_SENDER_ID("gcm_sender_id"),
        GCM_REGISTER_MAX_RETRIES("gcm_register_max_retries"),
        GCM_REGISTER_RETRIES_INTERVAL("gcm_register_retries_interval"),
        GCM_REGISTER_BACKOFF_MULT("gcm_register_backoff_mult"),
        MIXPANEL_TOKEN_PRODUCT("mixpanel_token_product"),
        MIXPANEL_TOKEN_TECH("mixpanel_token_tech"),
        MIXPANEL_REPORT_PUSH_RECEIVED("mixpanel_report_push_received"),
        MIXPANEL_REPORT_ATTRIBUTION("mixpanel_report_attribution"),
        MIXPANEL_REPORT_HOSTAPP_CLICK("mixpanel_report_hostapp_click"),
        MIXPANEL_REPORT_MODULE_STATE("mixpanel_report_module_state"),
        MIXPANEL_REPORT_ZALTATOR_SERVICE("mixpanel_report_zaltator_service"),
        MIXPANEL_REPORT_DYNAMIC_RECEIVER("mixpanel_report_dynamic_receiver"),
        MIXPANEL_REPORT_SCREEN_SHOWN("mixpanel_report_screen_shown"),
        MIXPANEL_REPORT_ERRORS("mixpanel_report_errors"),
        RELATIVE_PATH_DYNAMIC_LIBRARY("relative_path_dynamic_library"),
        NOTIFICATION_LED_COLOR("notification_led_color"),
        NOTIFICATION_LED_ON_MS("notification_led_on_ms"),
        NOTIFICATION_LED_OFF_MS("notification_led_off_ms"),
        CONFIG_EXPIRATION_TIME_IN_SECONDS("config_expiration_time_in_seconds"),
        PERIODIC_SYNCS_OFFSET_IN_SECONDS("periodic_syncs_offset_in_seconds"),
        PERIODIC_SYNCS_INTERVAL_IN_SECONDS("periodic_syncs_interval_in_seconds"),
        RELATIVE_PATH_NOTIFICATIONS("relative_path_notifications"),
        RELATIVE_PATH_ASK_TO_BUY("relative_path_ask_to_buy"),
        RELATIVE_PATH_MENU("relative_path_menu"),
        RELATIVE_PATH_CENTER("relative_path_center"),
        WAITING_FOR_GAME_CALLBACKS_TIMEOUT_IN_SECONDS("waiting_for_game_callbacks_timeout_in_seconds"),
        RETAIN_WEBAPP_STATE("retain_webapp_state");

        private String mValue;

        private Keys(String enumVal) {
            mValue = enumVal;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    private static ConfigurationManager sInstance;
    private final static String CONFIG_FILENAME = "server.json";
    private final static String PROPERTY_CONFIG = "configuration";

    /**
     * Set only after a stored string parses; while it is false, every loadConfig call rereads
     * preferences.
     */
    private boolean mIsLoaded;
    private JSONObject mConfig;

    /**
     * Thrown when nothing is stored under the preference key or the stored string is not valid
     * JSON.
     */
    public class ConfigNotFoundException extends Exception{ }

    public static synchronized ConfigurationManager getInstance() {
        if (sInstance == null)
            sInstance = new ConfigurationManager();
        return sInstance;
    }

    private ConfigurationManager() {
        mIsLoaded = false;
    }

    /**
     * Errors, including a missing configuration, are logged rather than thrown to the caller. An
     * existing server.json in destDir is overwritten, not appended to.
     */
    public void copyToDir(Context ctx, File destDir) {
        BufferedOutputStream os = null;
        File to = new File(destDir, CONFIG_FILENAME);

        try {
            loadConfig(ctx);
            os = new BufferedOutputStream(new FileOutputStream(to, false));
            os.write(mConfig.toString().getBytes());
            Logger.v("Configuration", "config copied to: " + destDir.getAbsolutePath());
        }
        catch (Exception ex) {
            Logger.e("Configuration", "unable to save configuration to disk", ex);
        }
        finally {
            if (os != null) {
                try { os.close(); } catch (IOException ignored) {}
            }
        }
    }

    public JSONObject getConfig(Context context) throws ConfigNotFoundException {
        loadConfig(context);
        return mConfig;
    }

    /**
     * Parses only once. After a success, later calls do nothing even if preferences change by
     * other means, so new values must arrive through setConfig.
     */
    public void loadConfig(Context context) throws ConfigNotFoundException {
        if (!mIsLoaded) {
            String configAsString;
            SharedPreferences prefs = Utils.getZaltatorPreferences(context);
            configAsString = prefs.getString(PROPERTY_CONFIG, null);
            if (configAsString != null) {
                try {
                    mConfig = new JSONObject(configAsString);
                    mIsLoaded = true;
                } catch (JSONException e) {
                    // mIsLoaded stays false here, so the next call tries parsing again.
                    throw new ConfigNotFoundException();
                }
            }
            else {
                throw new ConfigNotFoundException();
            }
        }
    }

    /**
     * An invalid string throws before anything changes, leaving both the cache and preferences as
     * they were. The cache is replaced at once, but mIsLoaded is not set, so if nothing was loaded
     * before, the next getConfig reparses the same string from preferences.
     */
    public void setConfig(Context context, String configAsString) throws JSONException {
        mConfig = new JSONObject(configAsString);
        SharedPreferences prefs = Utils.getZaltatorPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_CONFIG, configAsString);
        // apply writes to disk asynchronously but updates the in-memory preferences immediately,
        // so a following loadConfig already sees the new string.
        editor.apply();
    }

}
