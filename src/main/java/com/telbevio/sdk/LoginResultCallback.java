package com.telbevio.sdk;

import android.app.Dialog;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The outcome of the login form's sign-in: the form's listener hears it; a refused one is told
 * to the player.
 */
public class LoginResultCallback implements Callback2<Boolean> {
	private final LoginForm form;
	private final Dialog loading;

	public LoginResultCallback(LoginForm form, Dialog loading) {
		this.form = form;
		this.loading = loading;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(Boolean loggedIn) {
		loading.dismiss();
		// A refusal shows the login_invalid text.
		if (!loggedIn) {
			ResourceUtils.ResourceLookup.createErrorDialog(form.getContext(),
					ResourceUtils.ResourceLookup.getString(form.getContext(), "login_invalid")).show();
		}
		// The listener hears refusals too, after the dialog is shown.
		Callback2<Boolean> listener = LoginForm.getLoginListener(form);
		if (listener != null) {
			listener.onResult(loggedIn);
		}
	}
}
