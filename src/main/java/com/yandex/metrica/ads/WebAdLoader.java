/*
 * Turns loaded HTML into a banner web view. If the target can show it, a new web view gets id 2
 * and the target as its state, event and action listener, then loads the HTML; otherwise the
 * target is only told the ad loaded.
 */
package com.yandex.metrica.ads;

import android.view.View;

class WebAdLoader extends AdLoadResult<String, AdLoadTarget> {

    public WebAdLoader(String value, AdLoadTarget request) {
	super(value, request);
    }

    @Override
    void onLoaded() {
	if (request.canShow()) {
	    attachView();
	} else {
	    request.onAdLoaded();
	}
    }

    @Override
    HtmlAdWebView getWebView() {
	HtmlAdWebView webView = request.createWebView();
	webView.setId(2);
	webView.configure(request.getContext());
	webView.setStateListener(request);
	webView.setEventListener(request);
	webView.setActionListener(request);
	return webView;
    }

    public View attachView() {
	webView = getWebView();
	loadHtmlBody(webView, value);
	return webView;
    }
}
