package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Opens the login form from the top menu.
 */
public class LoginButtonListener implements View.OnClickListener {
	private final TopMenuFragment fragment;

	public LoginButtonListener(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Only shows the form; signing in starts from the form's own button.
		fragment.showLoginForm();
	}
}
