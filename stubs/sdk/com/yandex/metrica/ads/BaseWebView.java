/*
 * Stand-in for the Yandex ads SDK's BaseWebView (com.yandex.metrica.ads): the platform WebView
 * with JavaScript on, scrolling that can be turned off, and the browser's pause, resume and
 * destroy.
 */
package com.yandex.metrica.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebView;

class BaseWebView extends WebView {
    BaseWebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void configure(Context context) {
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Without scrolling the view takes no drag and shows no scroll bars. */
    @SuppressLint("ClickableViewAccessibility")
    void setScrollEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
        setHorizontalScrollBarEnabled(enabled);
        setOnTouchListener(enabled ? null : (view, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
    }

    void destroyBrowser() {
        stopLoading();
        destroy();
    }

    void pauseBrowser() {
        onPause();
    }

    void resumeBrowser() {
        onResume();
    }
}
