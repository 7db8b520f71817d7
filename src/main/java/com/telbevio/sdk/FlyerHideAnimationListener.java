/*
 * Attached to a flyer's hide animation, it acts only when the animation ends, and then hides the
 * flyer at once through Flyer's static helper.
 */
package com.telbevio.sdk;

import android.view.animation.Animation;

import com.telbevio.sdk.ui.Flyer;

/**
 * Hides a flyer once it has slid out of view.
 */
public class FlyerHideAnimationListener implements Animation.AnimationListener {
	private final Flyer flyer;

	public FlyerHideAnimationListener(Flyer flyer) {
		this.flyer = flyer;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Flyer.hideWithoutAnimation(flyer);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
