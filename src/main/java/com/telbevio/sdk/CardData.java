package com.telbevio.sdk;

/**
 * An ad card as it was loaded: its name, the page's headers and its HTML.
 */
public class CardData {
	/**
	 * Only set here; nothing in this class reads them back.
	 */
	private final String name;
	private final String headers;
	private final String html;

	public CardData(String name, String headers, String html) {
		this.name = name;
		this.headers = headers;
		this.html = html;
	}
}
