package com.telbevio.sdk;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * A location chosen in the offer filter goes into the player's selection, which is saved.
 */
public class LocationListener extends CategoryListener {

	/**
	 * FilterState.choose tells a location from a category by its type.
	 */
	public LocationListener(OfferFilterActivity activity) {
		super(activity);
	}
}
