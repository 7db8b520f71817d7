package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Hands a click on the top menu's filter button to the screen's callback.
 */
public class FilterClickAdapter implements View.OnClickListener {
	private final TopMenu menu;
	private final Callback2<Void> callback;

	public FilterClickAdapter(TopMenu menu, Callback2<Void> callback) {
		this.menu = menu;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		// The callback takes Void, so null is its only possible result; the click carries nothing
		// further.
		callback.onResult(null);
	}
}
