/*
 * Stand-in for the Yandex ads SDK's NativeAdCallback (com.yandex.metrica.ads.nativeads): told of
 * loaded native ads; the fragment only names the type.
 */
package com.yandex.metrica.ads.nativeads;

public interface NativeAdCallback {
}
