package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * A click on a section's header opens or closes it, as its check box does.
 */
public class ExpandButtonClickListener implements View.OnClickListener {
	private final ExpandedLayout layout;

	public ExpandButtonClickListener(ExpandedLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		// Toggles the check box rather than the layout, so any listener on the box hears header
		// clicks too.
		ExpandedLayout.getCheckBox(layout).toggle();
	}
}
