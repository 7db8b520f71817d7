package com.telbevio.sdk;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * A brand checked or unchecked in the offer filter goes into the player's selection, which is saved.
 */
public class BrandListener extends CategoryListener {

	/**
	 * All the behaviour is CategoryListener's, so brands go into the same saved selection.
	 */
	public BrandListener(OfferFilterActivity activity) {
		super(activity);
	}
}
