/*
 * Reads an integer keyCode extra from each broadcast and posts it to the game thread for native
 * code; any failure, such as missing extras, is ignored.
 */
package com.telvinix.sf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyPressIntentsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Forward the key code to the game thread.
		try {
			final int keyCode = intent.getExtras().getInt("keyCode");
			MainActivity.gameThread.post(new Runnable() {
				public void run() {
					CAndroidApplication.onKeyDown(keyCode);
				}
			});
		} catch (Exception e) {
		}
	}
}
