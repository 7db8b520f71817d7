package com.telbevio.sdk;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * A type checked or unchecked in the offer filter goes into the player's selection, which is saved.
 */
public class TypeListener extends CategoryListener {

	/**
	 * All behaviour comes from CategoryListener, since nothing here is overridden.
	 */
	public TypeListener(OfferFilterActivity activity) {
		super(activity);
	}
}
