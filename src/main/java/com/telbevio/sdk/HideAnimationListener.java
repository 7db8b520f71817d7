package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Hides the registration form once its hide animation has run.
 */
public class HideAnimationListener implements Animation.AnimationListener {
	private final RegisterForm form;

	public HideAnimationListener(RegisterForm form) {
		this.form = form;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		form.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
