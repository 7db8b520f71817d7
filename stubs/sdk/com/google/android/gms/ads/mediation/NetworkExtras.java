/*
 * Stand-in for Google Mobile Ads' network extras (com.google.android.gms.ads.mediation): the extra
 * settings an ad request carries for one ad network.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
