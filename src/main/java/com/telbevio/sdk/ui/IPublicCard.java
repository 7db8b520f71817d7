package com.telbevio.sdk.ui;

public interface IPublicCard {

	/**
	 * Card listener for events of loading necessary for card
	 */
	public interface OnCardLoadListener {

		/**
		 * Called by card whenever the card is ready to be shown
		 * 
		 * @param card Card instance loaded
		 */
		public void onCardLoaded(IPublicCard card);

		/**
		 * Called when the card cannot be used; the listener in FlyerCard treats this as a failure.
		 */
		public void onCardReady(IPublicCard card);
	}

	/**
	 * Card listener for events of visibility change
	 */
	public interface OnCardVisibilityListener {

		/**
		 * Called by card after it was shown on screen
		 */
		public void onCardShown();

		/**
		 * Called by card after it was hidden from screen
		 * 
		 * @param card Card instance that was displayed
		 */
		public void onCardClosed(IPublicCard card);
	}

	/**
	 * Destroy card
	 */
	public void destroy();
}
