package com.zaltator.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.Utils;
import com.zaltator.managers.Logger;

/**
 * On any connectivity broadcast, asks ZaltatorService to initialize, but only when a network is
 * actually available.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v("ConnectivityChangeReceiver", "intent received");
		if (Utils.checkNetworkAvailable(context)) {
			Logger.v("ConnectivityChangeReceiver", "sending initialize request to ZaltatorService");
	        Intent serviceIntent = new Intent(context, ZaltatorService.class);
	        serviceIntent.setAction("init_zaltator");
	        context.startService(serviceIntent);
		}
	}
}
