package com.telbevio.sdk;

/**
 * A player's profile as a social network gave it.
 */
public interface SocialProfile {
}
