/*
 * When a sort field's up or down choice changes, this sets the field's direction and moves the
 * field to the top of the sorting list. It then copies the list's order, and the id of every
 * descending field, into the saved filter.
 */
package com.telbevio.sdk;

import android.widget.RadioGroup;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * A sort field's direction changed: the field sorts first, in that direction, and the player's
 * selection with the new order is saved.
 */
public class SortChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final OfferFilterActivity.SortingAdapter adapter;
	private final OfferSection section;
	private final int downId;

	public SortChangeListener(OfferFilterActivity.SortingAdapter adapter, OfferSection section, int downId) {
		this.adapter = adapter;
		this.section = section;
		this.downId = downId;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		section.descending = checkedId == downId;
		// Notifying is turned off so the remove and the insert count as one change, redrawn once
		// below.
		adapter.setNotifyOnChange(false);
		// Removing the field first keeps it from being listed twice.
		adapter.remove(section);
		adapter.insert(section, 0);
		adapter.notifyDataSetChanged();

		OfferFilter.FilterState state = OfferFilterActivity.getFilter(OfferFilterActivity.SortingAdapter.getActivity(adapter));
		state.sort = OfferFilterActivity.SortingAdapter.getSortValues(adapter);
		// The list is rebuilt from scratch, so a field turned back to ascending drops out of it.
		state.descending.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).descending) {
				state.descending.add(adapter.getItem(i).id);
			}
		}
		OfferFilter.save(state);
	}
}
