/*
 * Stand-in for the Yandex ads SDK's WebViewLoader (com.yandex.metrica.ads): makes the web view of
 * an HTML ad with its event and state listeners (either may be null; the action listener is not
 * kept, as the web view tells a click to the event listener), and loads the ad's HTML into it as
 * AdLoadResult does for a banner.
 */
package com.yandex.metrica.ads;

import android.content.Context;

final class WebViewLoader {
    private WebViewLoader() {
    }

    static HtmlAdWebView createWebView(Context context, AdEventListener actionListener,
            AdEventListener eventListener, AdStateListener stateListener) {
        HtmlAdWebView webView = new HtmlAdWebView(context);
        webView.configure(context);
        webView.setEventListener(eventListener);
        webView.setStateListener(stateListener);
        return webView;
    }

    static void loadHtml(HtmlAdWebView webView, String html) {
        AdLoadResult.loadHtmlBody(webView, html);
    }
}
