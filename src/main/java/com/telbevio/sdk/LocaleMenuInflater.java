package com.telbevio.sdk;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Inflates menus with the texts of the SDK's current locale, and inflates the last menu again
 * when it is set up, so a locale changed since shows.
 */
public class LocaleMenuInflater extends MenuInflater {
	private int menuRes;

	public LocaleMenuInflater(LocaleContextWrapper context) {
		super(context);
	}

	@Override
	public void inflate(int menuRes, Menu menu) {
		// Kept so setupMenu can inflate the same menu again.
		this.menuRes = menuRes;
		super.inflate(menuRes, menu);
	}

	public void setupMenu(Menu menu) {
		// Does nothing until a menu has been inflated.
		if (menuRes != 0) {
			// Cleared first, or every item would appear twice.
			menu.clear();
			super.inflate(menuRes, menu);
		}
	}
}
