package com.telbevio.sdk;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Hides the registration form once its hide animation has run.
 */
public class HideAnimationListener extends AnimationEndListener {
	public HideAnimationListener(RegisterForm form) {
		// AnimationEndListener does all the work; this class ties it to a registration form.
		super(form);
	}
}
