package com.telbevio.sdk;

import android.app.Dialog;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The outcome of a sign-in with the kept session: the form's listener hears it; a refused one is
 * told to the player.
 */
public class LoginRequestCallback implements EventListener {
	private final LoginForm form;
	private final Dialog loading;

	public LoginRequestCallback(LoginForm form, Dialog loading) {
		this.form = form;
		this.loading = loading;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onEvent(Event event) {
		// The spinner closes on any outcome, before any error dialog shows.
		loading.dismiss();
		if (!event.isSuccessful()) {
			ResourceUtils.ResourceLookup.createErrorDialog(form.getContext(), event).show();
		}
		Callback2<Boolean> listener = LoginForm.getLoginListener(form);
		if (listener != null) {
			// True only if the request succeeded and the client is signed in; a refusal still
			// reaches the listener, as false.
			listener.onResult(event.isSuccessful() && ApiClient.getInstance().isLoggedIn());
		}
	}
}
