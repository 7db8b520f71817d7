/*
 * Stand-in for Google Mobile Ads' AdMob extras (com.google.android.gms.ads.mediation.admob): the
 * key/value extras an ad request carries for AdMob itself.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.Map;
import java.util.TreeMap;

public final class AdMobExtras implements NetworkExtras {
    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public String toString() {
        Map<String, Object> values = new TreeMap<String, Object>();
        for (String key : mExtras.keySet()) {
            values.put(key, mExtras.get(key));
        }
        return "AdMobExtras" + values;
    }
}
