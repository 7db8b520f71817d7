package com.zaltator.components;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltator.managers.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Asks ZaltatorService to sync notifications on each message 1, then posts the next one after
 * arg1 seconds, until its messages are removed.
 */
public class PeriodicTaskHandler extends Handler {

	private static final int MESSAGE_SYNC = 1;

	private final Context mContext;

	public PeriodicTaskHandler(Looper looper, Context context) {
		super(looper);
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other code are ignored.
		if (msg.what != MESSAGE_SYNC) {
			return;
		}
		Logger.v("PeriodicTaskHandler", "periodic sync request to ZaltatorService");
		Intent intent = new Intent(mContext, ZaltatorService.class);
		intent.setAction(ZaltatorService.ACTION_SYNC_NOTIFICATIONS);
		mContext.startService(intent);

		// An interval of 0 or less runs the sync once.
		if (msg.arg1 > 0) {
			// The interval travels in arg1, so each message schedules the next with the same
			// interval; removing MESSAGE_SYNC messages ends the chain.
			sendMessageDelayed(obtainMessage(MESSAGE_SYNC, msg.arg1, 0), TimeUnit.SECONDS.toMillis(msg.arg1));
		}
	}
}
