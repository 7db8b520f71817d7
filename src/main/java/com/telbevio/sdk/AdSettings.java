package com.telbevio.sdk;

/**
 * The ads the server allows the app.
 */
public final class AdSettings {

	/**
	 * Holds only the nested type and is never instantiated.
	 */
	private AdSettings() {
	}

	/**
	 * Whether flyers and ad cards may be shown, whether a flyer goes before a card, and whether a
	 * card's statistics name its advertiser.
	 */
	public static class AdAvailability {
		/**
		 * Nothing in this class sets these, so each stays false unless it is filled in from
		 * outside.
		 */
		private boolean flyerEnabled;
		private boolean adEnabled;
		private boolean flyerPriority;
		private boolean advertiserTracked;

		public boolean isFlyerEnabled() {
			return flyerEnabled;
		}

		public boolean isAdEnabled() {
			return adEnabled;
		}

		public boolean isFlyerPriority() {
			return flyerPriority;
		}

		public boolean isAdvertiserTracked() {
			return advertiserTracked;
		}
	}
}
