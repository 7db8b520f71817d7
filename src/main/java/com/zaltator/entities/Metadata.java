/*
 * Collects the OS release, API level, maker, model, default locale, the app and SDK version codes
 * and the network, NFC and telephony facts into one object for Gson to write. @SerializedName sets
 * the JSON key of each field. getMetadata fills every field in one pass, and only the app version
 * code can be left null.
 */
package com.zaltator.entities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zaltator.Utils;
import com.zaltator.api.ZaltatorSDK;

import java.util.Locale;

/**
 * What the SDK tells the server about the device and the app when it registers the user.
 */
public class Metadata {
    @SerializedName("os_version")
    @Expose
    public String osVersion;

    @SerializedName("api_level")
    @Expose
    public Integer apiLevel;

    @SerializedName("manufacturer")
    @Expose
    public String manufacturer;

    @SerializedName("model")
    @Expose
    public String model;

    @SerializedName("locale")
    @Expose
    public String locale;

    /**
     * Integer rather than int, so it stays null when the app's own package lookup fails.
     */
    @SerializedName("app_version_code")
    @Expose
    public Integer appVersionCode;

    @SerializedName("sdk_version_code")
    @Expose
    public Integer sdkVersionCode;

    @SerializedName("network")
    @Expose
    public NetworkInfo network;

    @SerializedName("nfc")
    @Expose
    public NfcInfo nfc;

    @SerializedName("telephony")
    @Expose
    public TelephonyInfo telephony;

    /**
     * With accessPrivateInfo set, the Wi-Fi MAC address and the phone's identity are read too,
     * where the app holds the permissions for them.
     */
    public static Metadata getMetadata(Context context, boolean accessPrivateInfo) {
        Metadata metadata = new Metadata();
        metadata.osVersion = Build.VERSION.RELEASE;
        metadata.apiLevel = Build.VERSION.SDK_INT;
        metadata.manufacturer = Build.MANUFACTURER;
        metadata.model = Build.MODEL;
        // Locale.toString gives forms such as en_US.
        metadata.locale = Locale.getDefault().toString();
        try {
            // A failed package lookup leaves this field null instead of failing the whole
            // snapshot.
            metadata.appVersionCode = Utils.getAppVersion(context);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        metadata.sdkVersionCode = ZaltatorSDK.SDK_VERSION_CODE;
        // accessPrivateInfo goes to the network and telephony parts only; NFC gets no such flag.
        metadata.network = NetworkInfo.getNetworkInfo(context, accessPrivateInfo);
        metadata.nfc = NfcInfo.getNfcInfo(context);
        metadata.telephony = TelephonyInfo.getTelephonyInfo(context, accessPrivateInfo);
        return metadata;
    }
}
