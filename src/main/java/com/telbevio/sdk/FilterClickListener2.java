/*
 * A click on the top menu's filter button starts OfferFilterActivity from the context that
 * TopMenuFragment's helper gives for the fragment.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Opens the offer filter from the top menu.
 */
public class FilterClickListener2 implements View.OnClickListener {
	private final TopMenuFragment fragment;

	public FilterClickListener2(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Context context = TopMenuFragment.getActivityContext(fragment);
		// The intent carries no extras, so nothing is handed to the filter screen.
		context.startActivity(new Intent(context, OfferFilterActivity.class));
	}
}
