package com.yandex.metrica.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.metrica.ads.utils.IntentUtils;

import java.lang.ref.WeakReference;

/**
 * Ad web view container class.
 */
final class AdWebView extends BaseWebView {
    /**
     * @param context Context to use
     */
    public AdWebView(Context context) {
        // The base constructor runs first, then configure applies the ad-specific settings on top
        // of it.
        super(context);
        configure(context);
    }

    /**
     * Goes back in the history of this WebView if going back is possible.
     */
    void goBackIfPossible() {
        if (canGoBack()) {
            goBack();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    void configure(Context context) {
        super.configure(context);

        setBackgroundColor(Color.WHITE);
        // An initial scale of 1 together with the wide viewport lets the page start zoomed out to
        // fit the width.
        setInitialScale(1);

        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);

        // Scrolling is turned off, so the content is shown at the size it has without the user
        // scrolling it.
        setScrollEnabled(false);
        setScrollbarFadingEnabled(true);
        setDrawingCacheEnabled(true);

        // Both clients keep only a weak reference to the context, so an attached WebView does not
        // keep an Activity from being collected.
        setWebChromeClient(new ProgressChromeClient(context));
        setWebViewClient(new PageWebViewClient(context));
    }

    /**
     * Listener for page loading events in a WebView.
     */
    interface PageListener {
        /**
         * Called when a page loading is completed.
         * See {@link WebViewClient#onPageFinished(WebView, String)} for more info.
         */
        void onPageFinished();

        /**
         * Called when a page loading is started.
         * See {@link WebViewClient#onPageStarted(WebView, String, android.graphics.Bitmap)} for more info.
         */
        void onPageStarted();

        /**
         * Called when progress updates.
         *
         * @param webview  The WebView from which the event is dispatched.
         * @param progress Current page loading progress.
         */
        void onProgressChanged(WebView webview, int progress);
    }

    /**
     * Get the listener for the specified context.
     *
     * @param contextRef Reference for the context which activity is resides.
     * @return Valid listener from the context or null instead.
     */
    static PageListener getListener(WeakReference<Context> contextRef) {
        // Calls get() twice, so the check and the cast can see different values. A context cleared
        // after the instanceof check makes the cast yield null.
        return contextRef.get() instanceof PageListener ? (PageListener) contextRef.get() : null;
    }

    /**
     * WebViewClient with manual URL loading handling.
     */
    final class PageWebViewClient extends WebViewClient {
        private final WeakReference<Context> contextRef;

        /**
         * Creates instance of PageWebViewClient.
         *
         * @param context Context.
         */
        PageWebViewClient(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final PageListener listener = getListener(contextRef);
            if (listener != null) {
                listener.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            final PageListener listener = getListener(contextRef);
            if (listener != null) {
                listener.onPageStarted();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only non-empty intent URLs or non-HTTP URLs go outside. Plain HTTP links return
            // false and load inside this WebView.
            boolean handleTheUrlAsWell =
                    !TextUtils.isEmpty(url) && (IntentUtils.isIntentUrl(url) || !IntentUtils.isHttpUrl(url));
            // When handleUrl fails, this returns false, so the WebView tries to load the URL
            // itself.
            return handleTheUrlAsWell && IntentUtils.handleUrl(view.getContext(), url, false);
        }
    }

    /**
     * WebChromeClient with progress changes handling.
     */
    final class ProgressChromeClient extends WebChromeClient {
        private final WeakReference<Context> contextRef;

        /**
         * Creates instance of ProgressChromeClient.
         *
         * @param context Context.
         */
        ProgressChromeClient(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onProgressChanged(WebView webview, int progress) {
            // The listener is looked up again on every event, so a collected context only skips
            // the callback.
            final PageListener listener = getListener(contextRef);
            if (listener != null) {
                listener.onProgressChanged(webview, progress);
            }
        }
    }
}
