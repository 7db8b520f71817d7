package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * A sign-in from a screen's top menu: the form closes, the menu shows the player, and the
 * screen's callback hears of it.
 */
public class LoginCallbackAdapter implements Callback2<Boolean> {
	private final TopMenu menu;
	private final Callback2<Void> callback;

	public LoginCallbackAdapter(TopMenu menu, Callback2<Void> callback) {
		this.menu = menu;
		this.callback = callback;
	}

	@Override
	public void onResult(Boolean loggedIn) {
		// A failed sign-in leaves the form open and the screen's callback unheard.
		if (loggedIn) {
			menu.hideLoginForm();
			menu.updateViews();
			callback.onResult(null);
		}
	}
}
