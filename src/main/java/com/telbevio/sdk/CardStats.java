package com.telbevio.sdk;

/**
 * Reports how an ad card went: its id and type, what else it tells (see AdCard.getExtra), how
 * long it was in view and how it was closed.
 */
public class CardStats extends ApiRequest {

	public CardStats(long cardId, String cardType) {
		super("stats");
		put("card", cardId);
		put("type", cardType);
	}

	public void setExtra(String extra) {
		put("extra", extra);
	}

	/**
	 * In whole seconds.
	 */
	public void setVisibleSeconds(long seconds) {
		put("visibleSeconds", seconds);
	}

	public void setCard(AdCard card) {
		// Only the status is taken from the card, e.g. Integer.MIN_VALUE for a card still open.
		put("status", card.getStatus());
	}
}
