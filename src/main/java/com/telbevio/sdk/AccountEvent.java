package com.telbevio.sdk;

/**
 * The player signed in or out: views that differ for the two states are rebuilt.
 */
public class AccountEvent extends Event {
}
