/*
 * Reports whether the device has NFC hardware and whether its adapter is switched on. Both fields
 * are Boolean objects and stay null whenever a lookup fails, so a serialized null means the state
 * could not be determined. Every failure is swallowed, so getNfcInfo never throws from these
 * checks.
 */
package com.zaltator.entities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NfcInfo {
    @SerializedName("available")
    @Expose
    public Boolean available;

    @SerializedName("active")
    @Expose
    public Boolean active;

    public static NfcInfo getNfcInfo(Context context) {
        NfcInfo nfcInfo = new NfcInfo();

        PackageManager packageManager = context.getPackageManager();

        // hasSystemFeature is found and called through reflection, so a missing method or a failed
        // invoke leaves available null instead of throwing.
        Class packageManagerClass = packageManager.getClass();
        Method hasSystemFeatureMethod = null;
        try {
            hasSystemFeatureMethod = packageManagerClass.getMethod("hasSystemFeature", String.class);
        } catch (NoSuchMethodException ignored) {
        }

        if (hasSystemFeatureMethod != null) {
            try {
                nfcInfo.available = (Boolean) hasSystemFeatureMethod.invoke(packageManager, PackageManager.FEATURE_NFC);
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }

        // The adapter state is read only on API level 10 and above, and any exception from the NFC
        // service leaves active null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);

                if (nfcManager != null) {
                    NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

                    if (nfcAdapter != null) {
                        nfcInfo.active = nfcAdapter.isEnabled();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return nfcInfo;
    }
}
