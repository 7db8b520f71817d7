package com.telbevio.sdk;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * Shows the offer filter the server gave, with the player's selection, or tells why it could not.
 */
public class FilterLoadCallback extends ScreenCallback {
	private final OfferFilterActivity activity;

	public FilterLoadCallback(OfferFilterActivity activity) {
		super(activity, null);
		this.activity = activity;
	}

	@Override
	void show(Event event) {
		// The event must be the OfferFilter request; its answer holds both the choices and the
		// player's selection.
		OfferResponse response = ((OfferFilter) event).getOfferResponse();
		OfferFilter.FilterState state = response.selected;
		// The selection is set as the activity's filter before the lists are shown, each list
		// marked with its selected entries.
		OfferFilterActivity.setFilter(activity, state);
		activity.showCategories(response.categories, state.category);
		activity.showLocations(response.locations, state.location);
		activity.showTypes(response.types, state.types);
		OfferFilterActivity.showBrands(activity, response.brands, state.brands);
		OfferFilterActivity.showSorting(activity, response);
	}
}
