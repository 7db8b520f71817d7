/*
 * Immutable session snapshot: a token, anchors keyed by string and completed offers, with both
 * collections held as read-only views.
 */
package com.welberex.offerlib.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class WelberexSession {

	private final Map<String, WelberexAnchor> anchors;
	private final Collection<WelberexCompletedOffer> offers;
	private final String token;

	public WelberexSession(String token, Map<String, WelberexAnchor> anchors, Collection<WelberexCompletedOffer> offers) {
		this.token = token;
		// Views wrap without copying, so the caller's later edits still show through; null
		// arguments throw NullPointerException.
		this.anchors = Collections.unmodifiableMap(anchors);
		this.offers = Collections.unmodifiableCollection(offers);
	}

	public Map<String, WelberexAnchor> getAnchors() {
		return anchors;
	}

	public Collection<WelberexCompletedOffer> getCompletedOffers() {
		return offers;
	}
	
	public String getToken() {
		return token;
	}
}
