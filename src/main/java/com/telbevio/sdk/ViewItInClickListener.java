package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Closes a redeemed flyer and opens the SDK's main screen, where the player finds the coupon.
 */
public class ViewItInClickListener implements View.OnClickListener {
	private final Flyer flyer;
	private final Context context;

	public ViewItInClickListener(Flyer flyer, Context context) {
		this.flyer = flyer;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		// Hidden at once, without animation, before the main screen starts.
		Flyer.hideWithoutAnimation(flyer);
		// Which screen opens is decided by TelbeVio's entry activity class.
		context.startActivity(new Intent(context, TelbeVio.getEntryActivityClass()));
	}
}
