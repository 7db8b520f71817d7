package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

/**
 * A category chosen in the offer filter goes into the player's selection, which is saved; the
 * listeners of the other lists do the same with their items.
 */
public class CategoryListener implements CompoundListView.OnItemClickListener {
	private final OfferFilterActivity activity;

	public CategoryListener(OfferFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(ListAdapter adapter, int itemPosition, boolean checked) {
		// Saved on every click, so a choice outlives the screen.
		OfferFilter.FilterState state = OfferFilterActivity.getFilter(activity);
		// The adapter's items must be FilterItems.
		state.choose((FilterItem) adapter.getItem(itemPosition), checked);
		OfferFilter.save(state);
	}
}
