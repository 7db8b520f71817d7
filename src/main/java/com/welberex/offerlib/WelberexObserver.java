package com.welberex.offerlib;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

/**
 * This interface must be implemented by all classes that will be registered
 * as WelberexObserver in WelberexFramework for receiving callback events
 *
 */
public interface WelberexObserver {

	/**
	 * Included SimpleWelberexObserver class as an example of
	 * implementation of WelberexObserver interface. The only
	 * observer's function that should be implemented is callback
	 * method onOfferCompleted which is very important. But we included
	 * other functions as long for better understanding of all
	 * supported callbacks of WelberexObserver interface.
	 */
	public static class SimpleWelberexObserver implements WelberexObserver {

		/**
		 * Every callback of this example does nothing; only onOfferCompleted has a return value
		 * that matters.
		 */
		@Override
        public void onAnchorCompleted(String id, WelberexAnchor anchor) {
		}

		@Override
        public void onAnchorShown(String id, WelberexAnchor anchor) {
		}

		@Override
        public void onError(WelberexException e) {
		}

		/**
		 * The return value decides persistence: true marks the offer as handled for good, false
		 * makes the framework deliver it again after the next session starts. All callbacks arrive
		 * on the UI thread.
		 */
		@Override
        public boolean onOfferCompleted(WelberexCompletedOffer offer) {
			// Return true if the reward and notification were processed normally,
			// or return false otherwise. If false, the event will occur again next session
			return false;
		}

		/**
		 * Called with the new session before pending completed offers are delivered through
		 * onOfferCompleted.
		 */
		@Override
        public void onSessionStarted(WelberexSession session) {
		}
	}

	/**
	 * Will be triggered when the anchor is completed.
	 * All information about the anchor is stored in WelberexAnchor object.
	 * You can read all fields using appropriate getters.
	 * @param id id of the anchor.
	 * @param anchor object that holds all anchor fields.
	 */
	void onAnchorCompleted(String id, WelberexAnchor anchor);

	/**
	 * Will be triggered when the anchor is shown.
	 * All information about the anchor is stored in WelberexAnchor object.
	 * You can read all values using getters.
	 * String id - Id of the anchor
	 * WelberexAnchor anchor - object that holds all anchor fields.
	 * You can read all values using getters.
	 */
	void onAnchorShown(String id, WelberexAnchor anchor);

	/**
	 *
	 * @param e Any exception that occurred during the operation of WelberexFramework
	 */
	void onError(WelberexException e);

	/**
	 * Will be triggered for each completed offer of a started session that has not yet been
	 * processed successfully.
	 *
	 * @param offer object that holds all completed offer fields.
	 * @return notification about successful operation with this particular offer.
	 */
	boolean onOfferCompleted (WelberexCompletedOffer offer);

	/**
	 * Will be triggered when the session is started and provide the session instance
	 * @param session object with all relevant information about the session
	 */
	void onSessionStarted(WelberexSession session);

}
