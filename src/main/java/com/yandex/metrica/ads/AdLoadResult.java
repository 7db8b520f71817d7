/*
 * Pairs a loaded value with the listener of the request that made it; the base onLoaded and
 * getWebView do nothing, and destroy drops the web view first.
 */
package com.yandex.metrica.ads;

class AdLoadResult<T, V extends AdRequestListener> extends LoadTask<T> {

    final V request;
    HtmlAdWebView webView = null;

    AdLoadResult(T data, V request) {
        super(data);
        this.request = request;
    }

    static void loadHtmlBody(HtmlAdWebView webView, String body) {
        // A body with zero margin and padding lets the ad markup fill the web view edge to edge.
        webView.loadHtml("<body style='margin:0; padding:0;'>" + body);
    }

    void onLoaded() {
    }

    HtmlAdWebView getWebView() {
        return null;
    }

    @Override
    public void destroy() {
        webView = null;
        super.destroy();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
