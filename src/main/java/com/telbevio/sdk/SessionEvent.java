package com.telbevio.sdk;

/**
 * A change in the player's session that the server reported.
 */
public class SessionEvent extends Event {
}
