package com.telbevio.sdk;

import android.view.View;

/**
 * Opens the server's terms of use.
 */
public class TermsLinkListener implements View.OnClickListener {
	private final View form;

	/**
	 * The form is the registration form or a flyer, either of which shows the link.
	 */
	public TermsLinkListener(View form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		// Built on every click from the client's current server, so a change of server takes
		// effect at once.
		ResourceUtils.ResourceLookup.openUrl(form.getContext(), ApiClient.getInstance().getServer() + "/terms");
	}
}
