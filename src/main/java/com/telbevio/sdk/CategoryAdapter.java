/*
 * Lists the offer filter's categories as checkable rows, building each row through a static helper
 * that takes any FilterItem.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * The offer filter's categories, one checkable row each.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
	private final OfferFilterActivity activity;

	public CategoryAdapter(Context context, OfferFilterActivity activity, int resource, List<CategoryItem> items) {
		super(context, resource, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return itemView(activity, getItem(position), view, parent);
	}

	/**
	 * A filter item's row: a check box with the item's name.
	 */
	static View itemView(OfferFilterActivity activity, FilterItem item, View view, ViewGroup parent) {
		// A recycled row is reused as it is; otherwise offer_filter_item is inflated without
		// attaching, because the list adds the returned view itself.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(ResourceUtils.ResourceLookup.getLayout(activity, "offer_filter_item"), parent, false);
		}
		((CheckedTextView) view).setText(item.name);
		// The layout's root must be a CheckedTextView, or the cast above fails.
		return view;
	}
}
