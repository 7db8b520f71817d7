/*
 * Stand-in for Flurry's ad type (com.flurry.android): the kind of ad FlurryAds asks its listener
 * about before it shows one; a full-screen ad is a video.
 */
package com.flurry.android;

public enum FlurryAdType {
    VIDEO
}
