/*
 * Immutable banner: an identifier, the media to show and a url, all stored exactly as passed to
 * the constructor.
 */
package com.welberex.offerlib.model;

public class WelberexBanner {
	private final String id;
	private final WelberexMedia media;
	private final String url;
	
	public WelberexBanner(String id, WelberexMedia media, String url) {
		this.id = id;
		this.media = media;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public WelberexMedia getMedia() {
		return media;
	}
	
	public String getUrl() {
		return url;
	}
}
