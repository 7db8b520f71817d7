package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a form, such as the login form, once its hide animation has run.
 */
public class AnimationEndListener implements Animation.AnimationListener {
	private final View form;

	public AnimationEndListener(View form) {
		this.form = form;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the form also gives up its space once the animation is
		// over.
		form.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
