package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.RegisterForm;

/**
 * The register button: on the top menu it opens the registration form, on the form it sends the
 * mail given.
 */
public class RegisterButtonListener implements View.OnClickListener {
	/**
	 * Exactly one of fragment and form is set, by the constructor used; the other stays null.
	 */
	private final TopMenuFragment fragment;
	private final RegisterForm form;

	public RegisterButtonListener(TopMenuFragment fragment) {
		this.fragment = fragment;
		this.form = null;
	}

	public RegisterButtonListener(RegisterForm form) {
		this.fragment = null;
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		// The form decides the role: with a form the click submits the mail, else it opens the
		// form from the menu.
		if (form != null) {
			RegisterForm.submitMail(form);
		} else {
			fragment.showRegisterForm();
		}
	}
}
