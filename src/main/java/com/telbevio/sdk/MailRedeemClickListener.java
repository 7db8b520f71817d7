package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Redeems a flyer's coupon for a guest, sent to the mail typed on the flyer.
 */
public class MailRedeemClickListener implements View.OnClickListener {
	private final Flyer flyer;

	public MailRedeemClickListener(Flyer flyer) {
		this.flyer = flyer;
	}

	@Override
	public void onClick(View view) {
		// The mail goes as typed, unchecked; the last argument is left null.
		Flyer.redeem(flyer, Flyer.getMailView(flyer).getText().toString(), null);
	}
}
