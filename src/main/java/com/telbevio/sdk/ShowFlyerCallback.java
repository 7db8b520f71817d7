package com.telbevio.sdk;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * Hears the statistics of an ad card a flyer card is done with; the flyer card goes on by itself,
 * so a failure is only logged.
 */
public class ShowFlyerCallback implements EventListener {

	/**
	 * The card is not kept; this listener has nothing of its own to do with it.
	 */
	public ShowFlyerCallback(FlyerCard card) {
	}
}
