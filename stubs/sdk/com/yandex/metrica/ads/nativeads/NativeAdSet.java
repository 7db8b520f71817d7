/*
 * Stand-in for the Yandex ads SDK's NativeAdSet (com.yandex.metrica.ads.nativeads): a set of
 * native ads to ask for; the fragment only names the type.
 */
package com.yandex.metrica.ads.nativeads;

public interface NativeAdSet {
}
