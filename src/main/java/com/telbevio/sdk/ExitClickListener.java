/*
 * Each click on the attached view hides the login form it was built with.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Closes the login form.
 */
public class ExitClickListener implements View.OnClickListener {
	private final LoginForm form;

	public ExitClickListener(LoginForm form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		form.hide();
	}
}
