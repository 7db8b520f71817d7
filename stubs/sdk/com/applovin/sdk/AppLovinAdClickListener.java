/*
 * Stand-in for AppLovin's click listener (com.applovin.sdk): a type only; the code passes none.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
