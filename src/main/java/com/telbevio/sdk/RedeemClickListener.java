package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Redeems a flyer's coupon for the signed-in player.
 */
public class RedeemClickListener implements View.OnClickListener {
	private final Flyer flyer;

	public RedeemClickListener(Flyer flyer) {
		this.flyer = flyer;
	}

	@Override
	public void onClick(View view) {
		// No name or extra text: this redeems for the signed-in player, not for a guest.
		Flyer.redeem(flyer, null, null);
	}
}
