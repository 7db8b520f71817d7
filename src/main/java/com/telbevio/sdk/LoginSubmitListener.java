package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * A sign-in from the top menu's form: the form closes and the menu shows the signed-in player.
 */
public class LoginSubmitListener implements Callback2<Boolean> {
	private final TopMenuFragment fragment;

	public LoginSubmitListener(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(Boolean loggedIn) {
		// A failed sign-in changes nothing here, and the form stays open.
		if (loggedIn) {
			fragment.hideLoginForm();
			TopMenuFragment.reload(fragment);
		}
	}
}
