package com.telbevio.sdk;

/**
 * A banner of the main screen's gallery: its image and the page it links to.
 */
public class BannerItem {
	private String imageUrl;
	private String link;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
