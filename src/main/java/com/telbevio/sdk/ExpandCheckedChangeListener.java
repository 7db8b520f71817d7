package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Opens or closes a section as its check box is checked.
 */
public class ExpandCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final ExpandedLayout layout;

	public ExpandCheckedChangeListener(ExpandedLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The section follows the box's new state, whether the user or code changed it.
		layout.setChecked(checked);
	}
}
