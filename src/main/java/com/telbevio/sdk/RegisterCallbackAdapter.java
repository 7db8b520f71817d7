package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.TopMenu;

/**
 * A registration from a screen's top menu: on success the form closes and the menu shows the
 * player; the screen's callback hears the result either way.
 */
public class RegisterCallbackAdapter implements Callback2<Pair<Boolean, String>> {
	private final TopMenu menu;
	private final Callback2<Pair<Boolean, String>> callback;

	public RegisterCallbackAdapter(TopMenu menu, Callback2<Pair<Boolean, String>> callback) {
		this.menu = menu;
		this.callback = callback;
	}

	@Override
	public void onResult(Pair<Boolean, String> result) {
		// first tells whether the registration worked; the second value is passed on unread.
		if (result.first) {
			menu.hideRegisterForm();
			menu.updateViews();
		}
		// The screen's callback hears failures too, and hears a success only after the menu is
		// updated.
		callback.onResult(result);
	}
}
