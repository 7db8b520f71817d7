/*
 * Persists SDK state in one private SharedPreferences file. It holds the backend token with the
 * app id and key it was issued for, plus shown and completed flags per anchor and a completed flag
 * per offer. Flag keys are a fixed prefix followed by the anchor name or offer id, so each gets
 * its own boolean. Every write uses commit on a fresh editor, so separate puts are separate
 * synchronous writes.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexOffer;

/**
 * Preference helper.
 */
public final class PreferenceUtils {

    private static final String PREFERENCES_NAME = "com.welberex.sdk.PREFERENCES";
    private static final String KEY_TOKEN = "com.welberex.sdk.KEY_TOKEN";
    private static final String KEY_APP_ID = "com.welberex.sdk.KEY_APP_ID";
    private static final String KEY_APP_SIGNATURE = "com.welberex.sdk.KEY_APP_SIGNATURE";
    private static final String KEY_ANCHOR_SHOWN = "com.welberex.sdk.KEY_ANCHOR_SHOWN";
    private static final String KEY_ANCHOR_COMPLETED = "com.welberex.sdk.KEY_ANCHOR_COMPLETED";
    private static final String KEY_OFFER_COMPLETED = "com.welberex.sdk.KEY_OFFER_COMPLETED";

    static String getAnchorCompletedKey(String anchor) {
        // For an anchor named "home" the key is this prefix with "home" appended; an empty name
        // gives the bare prefix.
        return KEY_ANCHOR_COMPLETED + anchor;
    }

    static String getAnchorShownKey(String anchor) {
        return KEY_ANCHOR_SHOWN + anchor;
    }

    static String getAppId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns null until putAppId has run once.
        String result = preferences.getString(KEY_APP_ID, null);
        return result;
    }

    static String getAppSignature(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String result = preferences.getString(KEY_APP_SIGNATURE, null);
        return result;
    }

    /**
     * A new editor is made on each call, so the three writes done by obtainToken are not batched.
     */
    static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    static String getOfferCompletedKey(String offerId) {
        return KEY_OFFER_COMPLETED + offerId;
    }

    static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return preferences;
    }

    static String getToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String result = preferences.getString(KEY_TOKEN, null);
        return result;
    }

    public static boolean isAnchorCompleted(Context context, WelberexAnchor anchor) {
        // This overload reads the offer's completed flag, not the per-anchor key, and gives false
        // when the anchor has no offer.
        WelberexOffer offer = anchor.getOffer();
        return offer != null && isOfferCompleted(context, offer.getId());
    }

    public static boolean isAnchorCompleted(Context context, String anchor) {
        boolean result = false;
        SharedPreferences prefs = getPreferences(context);
        // This reads a separate per-anchor key set by setAnchorCompleted, so the two
        // isAnchorCompleted overloads can give different answers for the same anchor.
        result = prefs.getBoolean(getAnchorCompletedKey(anchor), false);
        return result;
    }

    public static boolean isAnchorShown(Context context, String anchor) {
        boolean result = false;
        SharedPreferences prefs = getPreferences(context);
        result = prefs.getBoolean(getAnchorShownKey(anchor), false);
        return result;
    }

    public static boolean isOfferCompleted(Context context, String offerId) {
        boolean result = false;
        SharedPreferences prefs = getPreferences(context);
        // Returns false for offers never marked, since false is the default.
        result = prefs.getBoolean(getOfferCompletedKey(offerId), false);
        return result;
    }

    static void putAppId(Context context, String appId) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_APP_ID, appId).commit();
    }

    static void putAppSignature(Context context, String appSignature) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_APP_SIGNATURE, appSignature).commit();
    }

    static void putToken(Context context, String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_TOKEN, token).commit();
    }

    public static void setAnchorCompleted(Context context, String anchor, boolean completed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(getAnchorCompletedKey(anchor), completed).commit();
    }

    public static void setAnchorShown(Context context, String anchor, boolean shown) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(getAnchorShownKey(anchor), shown).commit();
    }

    public static void setOfferCompleted(Context context, String offerId, boolean completed) {
        SharedPreferences.Editor editor = getEditor(context);
        // The value written here is what the WelberexAnchor overload of isAnchorCompleted reads.
        editor.putBoolean(getOfferCompletedKey(offerId), completed).commit();
    }
}
