package com.telbevio.sdk.activity;

import android.os.Bundle;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.LocalizedActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Base of the SDK's screens with the top menu: the screen's layout (which holds the TopMenu
 * mainTopMenu) is set, the state restored from the saved bundle or made new, then the views,
 * the top menu, the listeners and the data are set up in that order. Each time the screen shows,
 * the top menu follows the sign-in state, shows the player's points and hands a sign-in or
 * registration from its forms on to the same refresh, and the data is reloaded; open forms close
 * when it leaves.
 */
public abstract class AbstractActivity extends LocalizedActivity {
	protected TopMenu topMenu;

	protected abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews and initTopMenu look up views in it.
		setContentView(getLayoutId());
		// State comes before the views, so subclasses can build their views from it.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			initState();
		}
		initViews();
		initTopMenu();
		bindListeners();
		// Data loads once here, then again through reloadData on every resume, the first one
		// included.
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** What a sign-in or registration from the top menu's forms does too. */
	private void refresh() {
		topMenu.updateViews();
		topMenu.setOnLogin(result -> refresh());
		// A sign-in always refreshes; a registration refreshes only when the result's first value
		// is true.
		topMenu.setOnRegister(result -> {
			if (result.first) {
				refresh();
			}
		});
		topMenu.loadPoints();
		reloadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		topMenu.hideOpenForms();
	}

	protected void initState() {
	}

	protected void restoreState(Bundle savedInstanceState) {
	}

	protected void initViews() {
	}

	protected void initTopMenu() {
		// Every subclass layout must hold a view with the id mainTopMenu.
		topMenu = (TopMenu) findViewById(ResourceUtils.ResourceLookup.getId(this, "mainTopMenu"));
	}

	protected void bindListeners() {
	}

	protected void loadData() {
	}

	protected void reloadData() {
	}
}
