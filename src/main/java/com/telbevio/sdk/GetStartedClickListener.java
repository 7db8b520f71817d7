/*
 * A click on the top menu's onboarding entry starts GetStartedActivity from the context that
 * TopMenuFragment's helper gives for the fragment.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Opens the onboarding pages from the top menu.
 */
public class GetStartedClickListener implements View.OnClickListener {
	private final TopMenuFragment fragment;

	public GetStartedClickListener(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Context context = TopMenuFragment.getActivityContext(fragment);
		// The intent carries no extras, so the onboarding screen gets no input from here.
		context.startActivity(new Intent(context, GetStartedActivity.class));
	}
}
