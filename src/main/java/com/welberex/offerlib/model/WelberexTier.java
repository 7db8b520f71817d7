package com.welberex.offerlib.model;

/**
 * Reward tier of an offer: an id (the number of gems the game grants) and a title.
 */
public class WelberexTier {

	/**
	 * Held as given; nothing here checks that it is a number.
	 */
	private final String id;
	private final String title;

	public WelberexTier(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
