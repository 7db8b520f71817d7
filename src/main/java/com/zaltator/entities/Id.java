package com.zaltator.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zaltator.Utils;

import java.util.UUID;

/**
 * The ids the SDK sends with every request: one per installation and one per device.
 */
public class Id {
    private static final String PREF_KEY_INSTALLATION_ID = "installation_id";

    /**
     * A random id made on first use and kept in the SDK's preferences, so it lasts as long as the
     * app stays installed.
     */
    public static synchronized String installationId(Context context) {
        SharedPreferences prefs = Utils.getZaltatorPreferences(context);
        String id = prefs.getString(PREF_KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit, not apply, so the id is on disk before it is returned and sent.
            prefs.edit().putString(PREF_KEY_INSTALLATION_ID, id).commit();
        }
        return id;
    }

    /**
     * The device's Android id, or "" when it has none.
     */
    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
