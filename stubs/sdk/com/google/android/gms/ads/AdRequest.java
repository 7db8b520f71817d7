/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads, served by no registry in
 * the API the code calls): the test devices and network extras a load is asked with, and the error
 * codes a failed load reports.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> mTestDevices;
    private final List<NetworkExtras> mNetworkExtras;

    private AdRequest(Builder builder) {
        mTestDevices = new ArrayList<String>(builder.mTestDevices);
        mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
    }

    @Override
    public String toString() {
        return "testDevices=" + mTestDevices + " extras=" + mNetworkExtras;
    }

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<String>();
        private final List<NetworkExtras> mNetworkExtras = new ArrayList<NetworkExtras>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtras(NetworkExtras extras) {
            mNetworkExtras.add(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
