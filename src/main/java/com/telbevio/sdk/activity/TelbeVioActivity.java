package com.telbevio.sdk.activity;

import android.os.Bundle;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.LocalizedActivity;

/**
 * The SDK's main screen: the top menu (sign-in, or the player's points and the leaderboard) over
 * the banner gallery; its layout names both fragments.
 */
public class TelbeVioActivity extends LocalizedActivity {

	/**
	 * Extends LocalizedActivity directly, so none of AbstractActivity's top-menu refresh runs
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.ResourceLookup.getLayout(this, "telbevio_main"));
	}
}
