/*
 * Stand-in for the Yandex ads SDK's AdEventListener (com.yandex.metrica.ads): told what the user
 * does with a shown ad.
 */
package com.yandex.metrica.ads;

import android.content.Context;

interface AdEventListener {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdActionClicked();

    void onRedirectionFollowed(String url, Context context);
}
