/*
 * Inflates the get_started_3 layout and hands clicks on its start button to the host activity.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceUtils;

/**
 * The last onboarding page: its start button skips to the SDK like the pager's skip button.
 */
public class GetStartedFragment3 extends GetStartedBaseFragment implements View.OnClickListener {

	@Override
	protected String getLayoutName() {
		return "get_started_3";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Wired after the base class inflates the layout; the button's id is looked up by name at
		// run time.
		view.findViewById(ResourceUtils.ResourceLookup.getId(getActivity(), "get_started_start")).setOnClickListener(this);
		return view;
	}

	/**
	 * The host activity must implement SkipCallback, or the cast throws ClassCastException; the
	 * clicked button is passed on.
	 */
	@Override
	public void onClick(View view) {
		((SkipCallback) getActivity()).onSkip(view);
	}

	/**
	 * Implemented by the activity that hosts these pages.
	 */
	public interface SkipCallback {
		void onSkip(View skipButton);
	}
}
