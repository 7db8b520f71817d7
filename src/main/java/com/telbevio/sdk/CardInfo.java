package com.telbevio.sdk;

/**
 * An ad card as the server names it: its id and name, and the address its page's relative links
 * resolve against.
 */
public class CardInfo {
	/**
	 * Nothing here sets these, so id stays 0 and the strings null unless they are filled in from
	 * outside.
	 */
	private long id;
	private String name;
	private String baseUrl;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
