package com.telbevio.sdk;

/**
 * The ad card the server offers for a view, if one is available: the page to load for it.
 */
public class CardData2 extends CardInfo {
	/**
	 * False by default, so a card the answer does not mark available counts as unavailable.
	 */
	private boolean available;
	private String url;

	public boolean isAvailable() {
		return available;
	}

	public String getUrl() {
		return url;
	}
}
