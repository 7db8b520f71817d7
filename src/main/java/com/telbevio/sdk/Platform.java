package com.telbevio.sdk;

/**
 * A platform a game is played on, shown as a banner is: its button's image, and the page where
 * the game is got for it.
 */
public class Platform extends BannerItem {
}
