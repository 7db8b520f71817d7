package com.welberex.properties;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class WelberexProperties {
    private static final String TAG = WelberexProperties.class.getName();
    private static final String WELBEREX_PROPERTIES_PATH = "META-INF/welberex.properties"; // path to properties file in apk zip file
    private static Properties welberexProperties;
    private static String apkSourcePath;
    private static Boolean isLoaded = false;

    private static final String DEFUALT_PID = "42"; // default pid for cases when we cant get PID from WELBEREX_PROPERTIES_PATH file
    private static final String PID_KEY = "PID";

    /**
     * Returns a property value by it's String key. Loads properties first if they are not loaded yet.
     *
     * @param context application context
     * @param propertyKey property key as String
     * @return property value as String object. If there is no such a property - \c null is returned.
     */
    private static String getProperty(Context context, String propertyKey) {
        // Triggers a one-time load; later calls reuse the cached properties.
        if (!isLoaded) {
            loadProperties(context);
        }
        // Never null after loading, because the loader returns an empty Properties object on every
        // failure.
        return welberexProperties.getProperty(propertyKey);
    }

    /**
     * Returns a property value by it's String key. Properties must be loaded previously by calling loadProperties method.
     *
     * @param propertyKey property key as String
     * @return property value as String object. If properties are not loaded - \c null is returned.
     */
    private static String getProperty(String propertyKey) {
        String value = null;
        // Without a prior load this overload only logs and returns null, which getValidPID turns
        // into the default PID.
        if (isLoaded) {
            value = welberexProperties.getProperty(propertyKey);
        }else {
            Log.w(TAG, "Properties are not loaded");
        }
        return  value;
    }

    /**
     * Loads properties from file (META-INF/welberex.properties) and makes them available by getPID methods
     *
     * @param context application context
     */
    public static void loadProperties(Context context) {
        // Source path is refreshed on every call, but the properties themselves are read only
        // once.
        apkSourcePath = context.getApplicationInfo().sourceDir;
        if (!isLoaded) {
            welberexProperties = PropsFromZipHelper.loadPropertiesFromZip(apkSourcePath, WELBEREX_PROPERTIES_PATH);
            // Marked loaded even when the file was missing or unreadable, so a failed load is not
            // retried.
            isLoaded = true;
        }
    }

    /**
     * PID - property getter
     * @param context application context
     * @return property value as String object. If the property is missing or invalid - default PID is returned.
     */
    public static String getPID(Context context) {
        return getValidPID(getProperty(context, PID_KEY));
    }

    /**
     * PID - property getter. Properties must be loaded previously by calling loadProperties method.
     * @return property value as String object. If properties are not loaded or PID is invalid - default PID is returned.
     */
    public static String getPID() {
        return getValidPID(getProperty(PID_KEY));
    }

    private static String getValidPID(String PID) {
        if (!isValidPID(PID)) {
            Log.w(TAG, "PID is invalid returning default PID");
            // Falls back to "42" so callers always get a numeric PID string.
            PID = DEFUALT_PID;
        }
        return PID;
    }

    private static boolean isValidPID(String PID) {
        boolean result = false;
        // Only non-empty values that parse as an int count; "12a", " 12" or values beyond int
        // range are rejected.
        if (PID != null && PID.length() > 0) {
            try {
                Integer.parseInt(PID);
                result = true;
            } catch (NumberFormatException exception) {
                result = false;
            }
        }
        return result;
    }
}
