package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Opens the server's terms of use.
 */
public class TermsLinkListener implements View.OnClickListener {
	private final RegisterForm form;

	public TermsLinkListener(RegisterForm form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		ResourceUtils.ResourceLookup.openUrl(form.getContext(), ApiClient.getInstance().getServer() + "/terms");
	}
}
