/*
 * Bar for level info that, when logged in, posts a LevelCallback for this bar on the EventBus
 * instead of filling views itself; logged out, the unregistered layout is left as is.
 */
package com.telbevio.sdk.ui;

import android.content.Context;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.LevelCallback;

/**
 * Bottom banner showing current users level information.
 *
 */
public class BarLevel extends AbstractBar {
	public BarLevel(Context context) {
		super(context);
	}

	@Override protected final String getUnregisteredLayout () {
		return "bar_level_unregister";
	}

	@Override protected final String getRegisteredLayout () {
		return "bar_level_register";
	}

	@Override
	public final void updateContent () {
		if (ApiClient.getInstance().isLoggedIn()) {
			//trigger event with callback
			final LevelCallback levelCallback = new LevelCallback(this);

			EventBus.getInstance().post(levelCallback);
		}
	}

}
