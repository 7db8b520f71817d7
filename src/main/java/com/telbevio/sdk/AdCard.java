package com.telbevio.sdk;

import com.telbevio.sdk.ui.IPublicCard;

/**
 * An ad card that a flyer's place shows: loaded from its page's address, shown, and reported on
 * once it is done with. A card tracks its impression when shown, its failure when it failed, and
 * the click of a link the player followed when it closes.
 */
public interface AdCard extends IPublicCard {

	/**
	 * The listener hears how loading the page at url went.
	 */
	void load(String url, IPublicCard.OnCardLoadListener listener);

	void setOnVisibilityListener(IPublicCard.OnCardVisibilityListener listener);

	boolean show();

	long getVisibleTime();

	long getCardId();

	String getCardName();

	/**
	 * The kind of card, for its statistics.
	 */
	String getCardType();

	/**
	 * What else the card's statistics tell, e.g. the error its page closed with.
	 */
	String getExtra();

	String getAdvertiser();

	String getRedirectUrl();

	int getResponseCode();

	/**
	 * How the card was closed, as its page said; Integer.MIN_VALUE while open.
	 */
	int getStatus();

	String getErrorMessage();

	CardData getCardData();

	/**
	 * Per the rule above: impression once shown, failure once failed, click on close after a
	 * followed link.
	 */
	void trackImpression();

	void trackFailure();

	void trackClick();

	void markShown();

	void markFailed();

	void markClosed();
}
