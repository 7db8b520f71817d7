package com.telbevio.sdk;

/**
 * Hears the profile that a social sign-in gave.
 */
public interface ProfileListener {
	/**
	 * Called with the profile the sign-in gave; any of its getters may return null.
	 */
	void onProfileReceived(ProfileResult result);
}
