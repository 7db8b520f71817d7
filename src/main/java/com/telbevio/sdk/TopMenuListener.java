package com.telbevio.sdk;

/**
 * Hears the top menu of the SDK's screens.
 */
public interface TopMenuListener {
}
