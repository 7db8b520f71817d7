/*
 * Builds a snapshot of network state for JSON serialization through Gson, where each @Expose field
 * is written under its snake_case name. getNetworkInfo fills only the fields whose permission is
 * granted, so a null field means unknown rather than false. The Wi-Fi MAC address also needs the
 * caller's accessWifiMac flag.
 */
package com.zaltator.entities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NetworkInfo {

    @SerializedName("is_wifi_connected")
    @Expose
    public Boolean isWifiConnected;

    @SerializedName("is_mobile_connected")
    @Expose
    public Boolean isMobileConnected;

    @SerializedName("wifi_mac")
    @Expose
    public String wifiMac;

    /**
     * Each of the two blocks is gated by its own permission check, so one permission can be
     * missing without affecting the other block.
     */
    public static NetworkInfo getNetworkInfo(Context context, boolean accessWifiMac) {
        NetworkInfo networkInfo = new NetworkInfo();

        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                android.net.NetworkInfo wifiNetworkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                android.net.NetworkInfo mobileNetworkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // A null ternary result keeps the Boolean as null when the device reports no
                // network of that type, which keeps "absent" apart from "not connected".
                networkInfo.isWifiConnected = wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : null;
                networkInfo.isMobileConnected = mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : null;
            }
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Even with ACCESS_WIFI_STATE granted, the MAC is read only when the caller opts in,
            // so wifiMac stays null unless both conditions hold.
            if (accessWifiMac) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    networkInfo.wifiMac = wifiInfo != null ? wifiInfo.getMacAddress() : null;
                }
            }
        }

        return networkInfo;
    }
}
