/*
 * Immutable description of an offer: identifier, title, url, tier, target app, media and a
 * finishing flag, all fixed at construction.
 */
package com.welberex.offerlib.model;

public class WelberexOffer {

	private final WelberexTier tier;
	private final WelberexMedia media;
	private final String id;
	private final String title;
	private final String url;
	private final WelberexApp target;
	private final boolean finishing;

	/**
	 * Parameter order differs from field order; values are stored as given, so tier, target and
	 * media may be null.
	 */
	public WelberexOffer(String id, String title, String url, WelberexTier tier, WelberexApp target, WelberexMedia media, boolean finishing) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.tier = tier;
		this.target = target;
		this.media = media;
		this.finishing = finishing;
	}

	public String getId() {
		return id;
	}

	public WelberexMedia getMedia() {
		return media;
	}

	public WelberexApp getTargetApp() {
		return target;
	}

	public WelberexTier getTier() {
		return tier;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isFinishing() {
		return finishing;
	}
}
