/*
 * Stand-in for Google's Play licensing library (LVL): the obfuscator built from a salt, the
 * package name and the device id. It only keeps what it is given; nothing stored is read back,
 * since the stand-in licence server never answers with values to keep.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    private final byte[] mSalt;
    private final String mPackageName;
    private final String mDeviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        mSalt = salt.clone();
        mPackageName = applicationId;
        mDeviceId = deviceId;
    }
}
