package com.telbevio.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.telbevio.sdk.ui.Banner;

/**
 * Keeps an ad card's page from scrolling unless it may: a drag on it is taken here.
 */
public class CardTouchListener implements View.OnTouchListener {
	private final boolean scrollable;

	public CardTouchListener(Banner banner, boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Consumes only ACTION_MOVE, so taps still reach the page and its links work.
		return !scrollable && event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
