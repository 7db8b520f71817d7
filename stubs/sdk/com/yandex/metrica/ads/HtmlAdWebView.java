/*
 * Stand-in for the Yandex ads SDK's HtmlAdWebView (com.yandex.metrica.ads): the web view that
 * shows an HTML ad. loadHtml loads the HTML it is given; once the page has finished it tells the
 * state listener the ad is displayed. A link the user follows is told to the event listener
 * (ad action clicked, then redirection), then opened.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.metrica.ads.utils.IntentUtils;

class HtmlAdWebView extends BaseWebView {
    private AdStateListener stateListener;
    private AdEventListener eventListener;
    /** Set while a banner waits for this view's first draw. */
    boolean preDrawPending;

    HtmlAdWebView(Context context) {
        super(context);
    }

    @Override
    void configure(Context context) {
        super.configure(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (stateListener != null) {
                    stateListener.onAdDisplayed(HtmlAdWebView.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (eventListener != null) {
                    eventListener.onAdActionClicked();
                    eventListener.onRedirectionFollowed(url, getContext());
                }
                IntentUtils.handleUrl(getContext(), url, false);
                return true;
            }
        });
    }

    void setStateListener(AdStateListener listener) {
        stateListener = listener;
    }

    void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    /**
     * The callers hand in the action listener beside the event listener, as the same listener (a
     * banner) or none (the ad screen); a click is told to the event listener, so none is kept.
     */
    void setActionListener(AdEventListener listener) {
    }

    void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    void setPreDrawPending(boolean pending) {
        preDrawPending = pending;
    }

    /** Drops the listeners and destroys the view. */
    void releaseAd() {
        stateListener = null;
        eventListener = null;
        destroyBrowser();
    }
}
