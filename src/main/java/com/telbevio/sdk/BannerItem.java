package com.telbevio.sdk;

import java.io.Serializable;

/**
 * A banner of the main screen's gallery: its image and the page it links to.
 */
public class BannerItem implements Serializable {
	/**
	 * Nothing here sets these; they are filled from the answer by Parsed.list in BannerRequest.
	 */
	private String imageUrl;
	private String link;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
