package com.welberex.offerlib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** This class provides methods to generate unique identifiers for devices.
 */
public final class UniqueIdentifier {
    /** Get hash string (MD5).
     * @param stringToHash input string for hash algorithm
     * @return result string in format xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
     */
    public static String getHash(final String stringToHash) {
        // Stays null when the input is null or MD5 is unavailable; callers must handle a null
        // result.
        String result = null;
        if (stringToHash != null) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so non-ASCII input can hash
                // differently across devices.
                byte[] wynik = md.digest(stringToHash.getBytes());
                // Signum 1 keeps the digest positive and %032x pads leading zeros, so the result
                // is always 32 lowercase hex digits.
                result = String.format("%032x", new BigInteger(1, wynik));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /** This constructor prevents from creating instances of the class 
     */
    private UniqueIdentifier() {
        throw new UnsupportedOperationException("Unable to create instance of utility class");
    }

    /** Get Mac address of WiFi connection.
     * @param context application context
     * @return String value
     */
    public static String getMacAddress(final Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return info.getMacAddress();
    }
    
    /** Generate unique identifier based on devices MAC address and application package name.
     * @param context application context
     * @return String value
     */
    public static String uniqueDeviceIdentifier(final Context context) {
        Context appContext = context.getApplicationContext();
        // String.valueOf turns a null MAC into the text "null", so the hash is still produced from
        // that text plus the package name.
        return getHash(new StringBuilder(String.valueOf(UniqueIdentifier
                .getMacAddress(appContext))).append(appContext.getPackageName())
                .toString());
    }

    /** Generate unique identifier based on devices MAC address.
     * @param context application context
     * @return String value
     */
    public static String uniqueGlobalDeviceIdentifier(final Context context) {
        Context appContext = context.getApplicationContext();
        // A null MAC address passes straight to getHash and yields a null identifier.
        return getHash((UniqueIdentifier.getMacAddress(appContext)));
    }

}
