/*
 * Immutable pairing of an identifier with a banner and an offer, either of which may be null.
 */
package com.welberex.offerlib.model;

public class WelberexAnchor {
	
	private final String id;
	private final WelberexOffer offer;
	private final WelberexBanner banner;
	
	public WelberexAnchor(String id, WelberexBanner banner, WelberexOffer offer) {
		this.id = id;
		this.banner = banner;
		this.offer = offer;
	}
	
	public WelberexBanner getBanner() {
		return banner;
	}
	
	public String getId() {
		return id;
	}
	
	public WelberexOffer getOffer() {
		return offer;
	}

	/**
	 * A non-null banner's media is returned even when that media is null; the offer is consulted
	 * only when there is no banner.
	 */
	public WelberexMedia getMedia() {
		return banner != null ? banner.getMedia() : ((offer != null) ? offer.getMedia() : null);
	}
}
