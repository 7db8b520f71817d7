/*
 * Holds the offer filter's locations for a list view. It builds each row with the same code the
 * category list uses.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * The offer filter's locations, one checkable row each.
 */
public class LocationAdapter extends ArrayAdapter<LocationItem> {
	private final OfferFilterActivity activity;

	public LocationAdapter(Context context, OfferFilterActivity activity, int resource, List<LocationItem> items) {
		super(context, resource, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The row and its behaviour come from CategoryAdapter.itemView. The recycled view and the
		// activity are handed on.
		return CategoryAdapter.itemView(activity, getItem(position), view, parent);
	}
}
