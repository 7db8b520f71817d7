/*
 * Routes the SDK's five local broadcast actions to handlers: a config change restarts periodic
 * syncing, and a package change requests a sync only if none ever ran. A push-triggered request
 * always asks ZaltatorService to sync, and pending-notification or pending-page broadcasts hand a
 * wrapped ZaltatorActivity intent to the app's ZaltatorListener. The static signal methods build
 * those wrapped intents and send them through LocalBroadcastManager, so they reach this receiver
 * only when it is registered there with getIntentFilter. A preference flag blocks repeated
 * notification callbacks until extras carrying the turn-off key clear it.
 */
package com.zaltator.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltator.Utils;
import com.zaltator.api.ZaltatorListener;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.managers.ZaltatorManager;

import org.json.JSONException;

public class DynamicBroadcastReceiver extends BroadcastReceiver {
	/**
	 * getIntentFilter and the switch in onReceive must list the same set of actions; an action
	 * missing from the filter is never delivered.
	 */
	public static final String ACTION_CONFIG_STATUS_CHANGED = "com.zaltator.intent.ACTION.CONFIG_STATUS";
	public static final String ACTION_PACKAGE_STATUS_CHANGED = "com.zaltator.intent.ACTION.PACKAGE_STATUS";
	public static final String ACTION_ASK_TO_SYNC_PUSH_RECEIVED = "com.zaltator.intent.ACTION.ASK_TO_SYNC";
	public static final String ACTION_PENDING_NOTIFICATION = "com.zaltator.intent.ACTION.PENDING_NOTIFICATION";
	public static final String ACTION_PENDING_RANDOM_PAGE = "com.zaltator.intent.ACTION.PENDING_RANDOM_PAGE";
	/**
	 * Key for the wrapped ZaltatorActivity intent, used both inside the broadcast and inside the
	 * Bundle given to the listener.
	 */
	public static final String EXTRAS_KEY_INTENT = "com.zaltator.intent.EXTRAS.INTENT";
	public static final String EXTRAS_KEY_TURN_OFF_SHOW_NOTIFICATION_TRIGGERED = "com.zaltator.intent.EXTRAS.TURN_OFF";
	/**
	 * Boolean in the SDK preferences that stays true once a notification callback has been issued,
	 * until something clears it.
	 */
	public static final String PREF_KEY_SHOW_NOTIFICATION_TRIGGERED = "show_notification_triggered";	    

	public static IntentFilter getIntentFilter() {
		IntentFilter retVal = new IntentFilter();
		retVal.addAction(ACTION_CONFIG_STATUS_CHANGED);
		retVal.addAction(ACTION_PACKAGE_STATUS_CHANGED);
		retVal.addAction(ACTION_ASK_TO_SYNC_PUSH_RECEIVED);
		retVal.addAction(ACTION_PENDING_NOTIFICATION);
		retVal.addAction(ACTION_PENDING_RANDOM_PAGE);

		return retVal;
	}

	private boolean isShowNotificationTriggered(Context context) {
		SharedPreferences pref = Utils.getZaltatorPreferences(context);
		return pref.getBoolean(PREF_KEY_SHOW_NOTIFICATION_TRIGGERED, false);
	}

	/**
	 * Can only turn the flag off: if the turn-off key is absent or false, the stored value is left
	 * unchanged.
	 */
	public static void setIsShowNotificationTriggered(Context context, Bundle intentExtras) {
		boolean turnOffIsShowNotificationTriggered = intentExtras.getBoolean(EXTRAS_KEY_TURN_OFF_SHOW_NOTIFICATION_TRIGGERED, false);
		if (turnOffIsShowNotificationTriggered) {
			setIsShowNotificationTriggered(context, false);
		}
	}
	
	/**
	 * apply() updates the in-memory preferences at once, so the next isShowNotificationTriggered
	 * call sees the new value even before the disk write finishes.
	 */
	public static void setIsShowNotificationTriggered(Context context, boolean newValue) {
		Logger.v("DynamicBroadcastReceiver", String.format("setting show_notification_triggered flag to: %s", newValue));
		SharedPreferences pref = Utils.getZaltatorPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(PREF_KEY_SHOW_NOTIFICATION_TRIGGERED, newValue);
	    edit.apply();
	}
	
	/**
	 * Returns false when the configuration or its notifications-path key is missing. It also
	 * returns false when no local receiver matched, because LocalBroadcastManager.sendBroadcast
	 * reports whether any receiver got the intent.
	 */
	public static boolean signalPendingNotificationsToApp(Context context) {
		boolean broadcastSent = false;
		try {
			Intent actionIntent = new Intent(context, ZaltatorActivity.class);
			actionIntent.setAction(Intent.ACTION_VIEW);
			// The notifications path is parsed as a Uri and opened in ZaltatorActivity.
			actionIntent.setData(Uri.parse(ConfigurationManager.getInstance().getConfig(context).getString(ConfigurationManager.Keys.RELATIVE_PATH_NOTIFICATIONS.toString())));
			Logger.v("DynamicBroadcastReceiver", "sending Pending notifications broadcast");
			Intent broadcastIntent = new Intent(ACTION_PENDING_NOTIFICATION);
			broadcastIntent.putExtra(EXTRAS_KEY_INTENT, actionIntent);
			broadcastSent = LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
		} catch (JSONException e) {
			Logger.w("DynamicBroadcastReceiver", "missing configuration key - unable to signal pending notifications");
		} catch (ConfigurationManager.ConfigNotFoundException e) {
			Logger.w("DynamicBroadcastReceiver", "missing configuration - unable to signal pending notifications");
		}

		return broadcastSent;
	}
	
	/**
	 * addParams travels to ZaltatorActivity as an extra. The return value is true only if some
	 * local receiver matched ACTION_PENDING_RANDOM_PAGE.
	 */
	public static boolean signalPendingRandomPageToApp(Context context, Uri randomPageUrl, boolean addParams) {
		Intent actionIntent = new Intent(context, ZaltatorActivity.class);
		actionIntent.setAction(Intent.ACTION_VIEW);
		actionIntent.setData(randomPageUrl);
		actionIntent.putExtra("com.zaltator.intent.EXTRAS.ADD_PARAMS", addParams);
			
		Logger.v("DynamicBroadcastReceiver", String.format("sending Pending random page broadcast. url: %s", randomPageUrl.getPath()));
		Intent broadcastIntent = new Intent(ACTION_PENDING_RANDOM_PAGE);
		broadcastIntent.putExtra(EXTRAS_KEY_INTENT, actionIntent);
		boolean broadcastSent = LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

		return broadcastSent;
	}

	/**
	 * With isUseNeverSynced true, a request is sent only if SyncNotificationsWorker.isSyncedEver
	 * is false. For example, a package change after an earlier sync sends nothing.
	 */
	private void startSyncingService(Context context, boolean isUseNeverSynced) {
		if (isUseNeverSynced) {
			if (SyncNotificationsWorker.isSyncedEver(context)) {
				return;
			} else {
				Logger.v("DynamicBroadcastReceiver", "syncing was never started. handling start sync request");
		    }
		}
		
		Logger.v("DynamicBroadcastReceiver", "sending sync request to ZaltatorService");
		Intent intent = new Intent(context, ZaltatorService.class);
		intent.setAction("sync_notifications");
		context.startService(intent);
	}
	
	/**
	 * The stored flag limits this to one listener callback until the flag is cleared; without a
	 * listener the flag is not set.
	 */
	private void triggerShowNotification(Context context, Intent intent) {
		if (isShowNotificationTriggered(context)) {
			Logger.v("DynamicBroadcastReceiver", "showNotificationTriggered flag is ON. ignoring showNotification");
		} else {
			final ZaltatorListener listener = ZaltatorManager.getInstance().getListener();
			if (listener != null) {
				final Bundle extras = new Bundle();
				// Marks the handed-out intent with the turn-off key that
				// setIsShowNotificationTriggered(Context, Bundle) reads to clear the flag again.
				Intent actionIntent = intent.getParcelableExtra(EXTRAS_KEY_INTENT);
				actionIntent.putExtra(EXTRAS_KEY_TURN_OFF_SHOW_NOTIFICATION_TRIGGERED, true);
				extras.putParcelable(EXTRAS_KEY_INTENT, actionIntent);

				//storing the current state - no duplicate showNotification
				setIsShowNotificationTriggered(context, true);

				Logger.i("DynamicBroadcastReceiver", "Calling listener's onIncomingNotification callback to show notifications");
				// The Handler binds to the current thread's looper, so the callback runs on that
				// thread after onReceive returns. Because the flag is already set, a second
				// broadcast arriving before then is ignored.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						listener.onIncomingNotification(extras);
					}
				});
			}
		}
	}

	/**
	 * Unlike triggerShowNotification, this checks no flag, so every pending-page broadcast reaches
	 * the listener.
	 */
	private void triggerShowRandomPage(Intent intent) {
		final ZaltatorListener listener = ZaltatorManager.getInstance().getListener();
		if (listener != null) {
			final Bundle extras = new Bundle();
			Intent actionIntent = intent.getParcelableExtra(EXTRAS_KEY_INTENT);
			extras.putParcelable(EXTRAS_KEY_INTENT, actionIntent);

			Logger.i("DynamicBroadcastReceiver", "Calling listener's onIncomingNotification callback to open a page");
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					listener.onIncomingNotification(extras);
				}
			});
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Exceptions from any handler are logged here instead of escaping onReceive.
		try {
			String action = intent.getAction();
			Logger.v("DynamicBroadcastReceiver", String.format("intent received. action: %s", action));
	
			// The event is recorded for every received action, including unhandled ones, before
			// dispatch.
			MixpanelManager.getInstance(context).sendDynamicReceiverActionReceived(action);
	
			switch (action) {
			case ACTION_CONFIG_STATUS_CHANGED:
				ZaltatorManager.getInstance().startPeriodicSyncing();
				break;
			case ACTION_PACKAGE_STATUS_CHANGED:
				// True means a sync is requested only if syncing has never happened.
				startSyncingService(context, true);
				break;
			case ACTION_ASK_TO_SYNC_PUSH_RECEIVED:
				startSyncingService(context, false);
				break;
			case ACTION_PENDING_NOTIFICATION:
				triggerShowNotification(context, intent);		
				break;
			case ACTION_PENDING_RANDOM_PAGE:
				triggerShowRandomPage(intent);		
				break;
			default:
				Logger.w("DynamicBroadcastReceiver", String.format("No handler was found for action: %s", action));
				break;
			}
		} catch (Exception e) {
			Logger.e("DynamicBroadcastReceiver", "exception in onReceive", e);
		}
	}
}
