package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * The SDK's state in the app: the session it holds with the server.
 */
public final class ZeeApplication {
	/**
	 * One session for the whole process, made when the class loads.
	 */
	private static final Session session = new Session();

	private ZeeApplication() {
	}

	public static Session getSession() {
		return session;
	}

	/**
	 * The session with the server: the ads it allows, as it said when the session opened (none
	 * before, or when it named none), and the player's offer filter.
	 */
	public static final class Session {
		/**
		 * Volatile, and replaced whole on each read, so a reader on another thread sees either the
		 * old or the new value.
		 */
		private volatile AdSettings.AdAvailability adAvailability = new AdSettings.AdAvailability();

		void read(JsonObject answer) {
			// An answer without ads goes back to a fresh default rather than keeping the last
			// value.
			adAvailability = answer.has("ads") ? Parsed.object(answer.get("ads"), AdSettings.AdAvailability.class)
					: new AdSettings.AdAvailability();
		}

		public AdSettings.AdAvailability getAdAvailability() {
			return adAvailability;
		}

		public void loadFilters(FilterLoadCallback callback) {
			ApiClient.getInstance().execute(new OfferFilter(), callback);
		}
	}
}
