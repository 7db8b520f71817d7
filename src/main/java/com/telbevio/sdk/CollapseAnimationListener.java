/*
 * Hides a section's content once its collapse animation ends.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Hides a section's content once its collapse animation has run.
 */
public class CollapseAnimationListener implements Animation.AnimationListener {
	private final ExpandedLayout layout;

	public CollapseAnimationListener(ExpandedLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Content stays visible while the animation plays and is set GONE only at its end, so the
		// collapsed section stops taking space.
		ExpandedLayout.getContentWrap(layout).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
