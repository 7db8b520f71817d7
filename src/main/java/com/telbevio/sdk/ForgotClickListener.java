/*
 * A click opens the API server's address with /password appended, using the login form's context.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Opens the server's page for a forgotten password.
 */
public class ForgotClickListener implements View.OnClickListener {
	private final LoginForm form;

	public ForgotClickListener(LoginForm form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		// The server is read on each click rather than when the listener is built.
		ResourceUtils.ResourceLookup.openUrl(form.getContext(), ApiClient.getInstance().getServer() + "/password");
	}
}
