package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * Opens the page where the game is got for the platform whose button was pressed (its tag).
 */
public class PlatformClickListener implements View.OnClickListener {
	private final SingleGameActivity activity;

	public PlatformClickListener(SingleGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The button's tag holds the url of that platform's page; a tag that is not a String fails
		// the cast.
		ResourceUtils.ResourceLookup.openUrl(activity, (String) view.getTag());
	}
}
