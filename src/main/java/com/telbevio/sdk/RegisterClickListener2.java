package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the registration form of a screen's top menu.
 */
public class RegisterClickListener2 implements View.OnClickListener {
	private final TopMenu menu;

	public RegisterClickListener2(TopMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		// Shows the top menu's forms, where registration is entered.
		menu.showForms();
	}
}
