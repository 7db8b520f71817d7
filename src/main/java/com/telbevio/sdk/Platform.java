package com.telbevio.sdk;

import java.io.Serializable;

/**
 * A platform a game is played on: its button's image and the page the game is got from there.
 */
public class Platform implements Serializable {
	private String imageUrl;
	private String link;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
