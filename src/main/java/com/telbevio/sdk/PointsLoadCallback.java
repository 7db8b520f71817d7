package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Shows the points the server gave in a screen's top menu.
 */
public class PointsLoadCallback implements EventListener {
	private final TopMenu menu;

	public PointsLoadCallback(TopMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onSuccess(Event event) {
		// The event is the PointsRequest that was sent; any other event type fails the cast.
		menu.setPoints(((PointsRequest) event).getPoints());
	}
}
