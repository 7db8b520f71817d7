/*
 * Immutable record of a finished offer: its identifier and tier.
 */
package com.welberex.offerlib.model;

public class WelberexCompletedOffer {
	private final String id;
	private final WelberexTier tier;
	
	public WelberexCompletedOffer(String id, WelberexTier tier) {
		this.tier = tier;
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public WelberexTier getTier() {
		return tier;
	}
	
	/**
	 * Renders only the identifier, so a printed collection shows just ids.
	 */
	@Override
	public String toString() {
		return id;
	}
}
