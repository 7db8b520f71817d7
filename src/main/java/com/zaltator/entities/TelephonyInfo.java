package com.zaltator.entities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zaltator.Utils;
import com.zaltator.managers.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyInfo {

    @SerializedName("available")
    @Expose
    public Boolean available;

    @SerializedName("carrier")
    @Expose
    public String carrier;

    @SerializedName("radio_type")
    @Expose
    public String radioType;

    @SerializedName("imei")
    @Expose
    public String imei;

    @SerializedName("line1")
    @Expose
    public String line1;

    public static TelephonyInfo getTelephonyInfo(Context context, boolean accessPhoneState) {
        TelephonyInfo telephonyInfo = new TelephonyInfo();

        PackageManager packageManager = context.getPackageManager();

        // The feature check uses reflection, as in NfcInfo, so a missing method or a failed invoke
        // leaves available null.
        Class packageManagerClass = packageManager.getClass();
        Method hasSystemFeatureMethod = null;
        try {
            hasSystemFeatureMethod = packageManagerClass.getMethod("hasSystemFeature", String.class);
            if (hasSystemFeatureMethod != null) {
                try {
                    telephonyInfo.available = (Boolean) hasSystemFeatureMethod.invoke(packageManager, PackageManager.FEATURE_TELEPHONY);
                } catch (InvocationTargetException | IllegalAccessException ignored) {
                }
            }
        } catch (NoSuchMethodException ignored) {
        }

        // Throwable is caught, so getTelephonyInfo does not throw from this block. Fields set
        // before a failure, such as carrier, keep their values.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                telephonyInfo.carrier = telephonyManager.getNetworkOperatorName();

                // Known phone-type constants map to lowercase names, and any other value leaves
                // radioType null.
                switch (telephonyManager.getPhoneType()) {
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        telephonyInfo.radioType = "cdma";
                        break;
                    case TelephonyManager.PHONE_TYPE_GSM:
                        telephonyInfo.radioType = "gsm";
                        break;
                    case TelephonyManager.PHONE_TYPE_NONE:
                        telephonyInfo.radioType = "none";
                        break;
                    case TelephonyManager.PHONE_TYPE_SIP:
                        telephonyInfo.radioType = "sip";
                        break;
                    default:
                        telephonyInfo.radioType = null;
                        break;
                }

                // Both the permission and the caller's flag must hold. Otherwise imei and line1
                // stay null.
                if (Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE) && accessPhoneState) {
                    telephonyInfo.imei = telephonyManager.getDeviceId();
                    telephonyInfo.line1 = telephonyManager.getLine1Number();
                }
            }
        } catch (Throwable ignored) {
            Logger.w("TelephonyInfo", "TELEPHONY_SERVICE is unavailable");
        }

        return telephonyInfo;
    }
}
