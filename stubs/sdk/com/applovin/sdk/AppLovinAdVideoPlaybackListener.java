/*
 * Stand-in for AppLovin's video playback listener (com.applovin.sdk): a type only; the code passes
 * none.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
