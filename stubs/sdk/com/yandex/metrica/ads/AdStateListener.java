/*
 * Stand-in for the Yandex ads SDK's AdStateListener (com.yandex.metrica.ads): told how an ad's
 * load went, and when its web view has shown it.
 */
package com.yandex.metrica.ads;

import android.view.View;

interface AdStateListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdDisplayed(View view);
}
