/*
 * Stand-in for Flurry's analytics agent (com.flurry.android, served by no registry): keeps what it
 * is given (key, sessions, settings, user data and each event with its parameters) in
 * standin.SdkRecord, where a run reads it. onEvent is the older name of logEvent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import standin.SdkRecord;

/**
 * Records each call in standin.SdkRecord and sends nothing anywhere, unlike Flurry's agent, which
 * reports sessions and events to Flurry's servers; an event logged without parameters is recorded
 * with the text {} in place of a map.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        SdkRecord.add("FlurryAgent.init", apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        SdkRecord.add("FlurryAgent.onStartSession", apiKey);
    }

    public static void onEndSession(Context context) {
        SdkRecord.add("FlurryAgent.onEndSession");
    }

    public static void setReportLocation(boolean reportLocation) {
        SdkRecord.add("FlurryAgent.setReportLocation", reportLocation);
    }

    public static void setLogEnabled(boolean enabled) {
        SdkRecord.add("FlurryAgent.setLogEnabled", enabled);
    }

    public static void setLogLevel(int level) {
        SdkRecord.add("FlurryAgent.setLogLevel", level);
    }

    public static void setUserId(String userId) {
        SdkRecord.add("FlurryAgent.setUserId", userId);
    }

    public static void setAge(int age) {
        SdkRecord.add("FlurryAgent.setAge", age);
    }

    public static void setGender(byte gender) {
        SdkRecord.add("FlurryAgent.setGender", gender);
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters);
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        SdkRecord.add(timed ? "FlurryAgent.logTimedEvent" : "FlurryAgent.logEvent", eventId,
                parameters == null ? "{}" : parameters);
    }

    public static void endTimedEvent(String eventId) {
        SdkRecord.add("FlurryAgent.endTimedEvent", eventId);
    }
}
