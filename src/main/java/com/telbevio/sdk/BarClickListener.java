package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * A tap on a bar opens the SDK's main screen.
 */
public class BarClickListener implements View.OnClickListener {
	private final AbstractBar bar;

	public BarClickListener(AbstractBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View view) {
		Context context = bar.getContext();
		// Which screen opens is whatever TelbeVio.getEntryActivityClass gives.
		context.startActivity(new Intent(context, TelbeVio.getEntryActivityClass()));
	}
}
