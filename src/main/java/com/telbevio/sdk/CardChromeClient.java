package com.telbevio.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telbevio.sdk.ui.Banner;

/**
 * Lets an ad card's page close the card, as a window of its own, by script.
 */
public class CardChromeClient extends WebChromeClient {
	private final Banner banner;

	public CardChromeClient(Banner banner) {
		this.banner = banner;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// Reached when the page's script calls window.close(); the card is hidden as when the
		// player closes it.
		banner.hide(true);
	}
}
