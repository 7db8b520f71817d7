package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Sends the login form's mail and password.
 */
public class LoginClickListener2 implements View.OnClickListener {
	private final LoginForm form;

	public LoginClickListener2(LoginForm form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		// The form reads its own fields; the clicked view is not used.
		form.submitLogin();
	}
}
