/*
 * Each click on the attached view calls the registration form's hideForm, closing it.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Closes the registration form.
 */
public class ExitButtonListener implements View.OnClickListener {
	private final RegisterForm form;

	public ExitButtonListener(RegisterForm form) {
		this.form = form;
	}

	@Override
	public void onClick(View view) {
		form.hideForm();
	}
}
