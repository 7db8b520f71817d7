/*
 * Hides the panel of a bought coupon when its exit button is clicked.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.OfferBought;

/**
 * Closes the panel of a coupon bought.
 */
public class OfferExitListener implements View.OnClickListener {
	private final OfferBought view;

	public OfferExitListener(OfferBought view) {
		this.view = view;
	}

	@Override
	public void onClick(View button) {
		OfferBought.hide(view);
	}
}
