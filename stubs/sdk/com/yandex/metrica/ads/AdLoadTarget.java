/*
 * Stand-in for the Yandex ads SDK's AdLoadTarget (com.yandex.metrica.ads): the owner of a loaded
 * HTML ad, which makes its web view and hears of its request, state and events.
 */
package com.yandex.metrica.ads;

import android.content.Context;

abstract class AdLoadTarget implements AdRequestListener, AdStateListener, AdEventListener {
    abstract boolean canShow();

    abstract HtmlAdWebView createWebView();

    abstract Context getContext();
}
