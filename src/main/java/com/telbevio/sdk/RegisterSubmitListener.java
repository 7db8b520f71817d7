package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * A registration from the top menu's form: the form closes and the menu shows the new player.
 */
public class RegisterSubmitListener implements Callback2<Pair<Boolean, String>> {
	private final TopMenuFragment fragment;

	public RegisterSubmitListener(TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(Pair<Boolean, String> result) {
		// On failure nothing happens here, and the form stays open.
		if (result.first) {
			fragment.hideRegisterForm();
			// The menu is loaded anew so it shows the player now signed in.
			TopMenuFragment.reload(fragment);
		}
	}
}
