package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Hides the login form once its hide animation has run.
 */
public class AnimationEndListener implements Animation.AnimationListener {
	private final LoginForm form;

	public AnimationEndListener(LoginForm form) {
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
