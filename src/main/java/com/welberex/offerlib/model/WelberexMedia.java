/*
 * Immutable set of landscape and portrait image urls and a video url, with presence checks and
 * per-image hashes from UniqueIdentifier.getHash.
 */
package com.welberex.offerlib.model;

import android.text.TextUtils;

import com.welberex.offerlib.utils.UniqueIdentifier;

public class WelberexMedia {
	private final String landImage;
	private final String portImage;
	private final String video;
	
	public WelberexMedia(String landImage, String portImage, String video) {
		this.landImage = landImage;
		this.portImage = portImage;
		this.video = video;
	}

	/**
	 * Computed afresh from the url on each call, not cached.
	 */
	public String getLandscapeImageHash() {
		return UniqueIdentifier.getHash(landImage);
	}
	
	public String getLandscapeImageUrl() {
		return landImage;
	}
	
	public String getPortraitImageHash() {
		return UniqueIdentifier.getHash(portImage);
	}
	
	public String getPortraitImageUrl() {
		return portImage;
	}
	
	public String getVideoUrl() {
		return video;
	}
	
	/**
	 * True only when both orientations have a non-empty url; one missing image makes this false.
	 */
	public boolean hasImages() {
		return !TextUtils.isEmpty(landImage) && !TextUtils.isEmpty(portImage);
	}
	
	public boolean hasVideo() {
		return !TextUtils.isEmpty(video);
	}
}
