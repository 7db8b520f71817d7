package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the login form of a screen's top menu.
 */
public class LoginClickListener3 implements View.OnClickListener {
	private final TopMenu menu;

	public LoginClickListener3(TopMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		// Resetting the menu's forms is what brings the login form up.
		menu.resetForms();
	}
}
