/*
 * Turns GCM data messages marked "zaltator"="1" into an optional system notification plus a local
 * ask-to-sync broadcast. onReceive reads the message fields and calls showPushNotification when
 * is_displayed is "1". Shown or silent, it then broadcasts ACTION_ASK_TO_SYNC_PUSH_RECEIVED so
 * DynamicBroadcastReceiver requests a sync, records a MixpanelManager event and aborts the
 * broadcast. Notification styling takes LED settings from ConfigurationManager and falls back to
 * the bundled icon when the app icon is not used.
 */
package com.zaltator.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zaltator.R;
import com.zaltator.Utils;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.managers.ZaltatorManager;

/**
 * Handles GCM pushes marked with "zaltator"="1"; other messages and GCM error or deletion types are
 * only logged or ignored.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * A single fixed id, so each new push notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 2064;
	/**
	 * Flags in the GCM extras are compared as this exact string; any other value counts as false.
	 */
	private static final String GCM_VALUE_TRUE = "1";
	private static final String GCM_KEY_ZALTATOR_MARK = "zaltator";
	private static final String GCM_KEY_TITLE = "title";
	private static final String GCM_KEY_SHORT_MESSAGE = "short_message";
	private static final String GCM_KEY_LONG_MESSAGE = "long_message";
	private static final String GCM_KEY_IS_DISPLAYED = "is_displayed";
	private static final String GCM_KEY_ORIGINAL_ICON = "original_icon";

	/**
	 * DynamicBroadcastReceiver handles this action with startSyncingService(context, false), which
	 * asks for a sync whether or not one has run before.
	 */
	private void handlePushNotification(Context context) {
		try {
			Logger.v("GcmBroadcastReceiver", "sending Ask2Sync push received broadcast");
			Intent broadcastIntent = new Intent(
					DynamicBroadcastReceiver.ACTION_ASK_TO_SYNC_PUSH_RECEIVED);
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					broadcastIntent);
		} catch (Exception e) {
			Logger.e("GcmBroadcastReceiver","exception while sending sync intent to broadcast", e);
		}
	}
	
	/**
	 * All three LED values must be present: if any read fails, setLights is skipped entirely, so
	 * partial light settings are never applied.
	 */
	private void setConfigurableLights(Context context, NotificationCompat.Builder notificationBuilder) {
		try {
			notificationBuilder.setLights(
					ConfigurationManager.getInstance().getConfig(context).getInt(ConfigurationManager.Keys.NOTIFICATION_LED_COLOR.toString()),
					ConfigurationManager.getInstance().getConfig(context).getInt(ConfigurationManager.Keys.NOTIFICATION_LED_ON_MS.toString()),
					ConfigurationManager.getInstance().getConfig(context).getInt(ConfigurationManager.Keys.NOTIFICATION_LED_OFF_MS.toString()));
		} catch (Exception e) {
			// do nothing. Not a problem to not have a lights
		}
	}

	private void showPushNotification(Context context, String title,
			String shortMessage, String longMessage, boolean isUseOriginalIcon) {

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Resources resources = context.getResources();

		// Icon choice: the app's own icon if requested and found, otherwise the bundled icon. On
		// Honeycomb (API 11) and later, where the large-icon dimensions exist, the bundled icon is
		// scaled to them.
		Bitmap contentIcon = null;
		if (isUseOriginalIcon) {
			//attempt to load original icon
			try {
				// A NameNotFoundException leaves contentIcon null, so the bundled-icon branch
				// below runs.
				contentIcon = Utils.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {}
		}
		if (contentIcon == null) {
			contentIcon = BitmapFactory.decodeResource(resources, R.drawable.zaltator_icon);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int scaledIconHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
				int scaledIconWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
				contentIcon = Bitmap.createScaledBitmap(contentIcon, scaledIconWidth, scaledIconHeight, false);
			}
		}
		// Tapping opens the host app's launch activity. With request code 0 and
		// FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its extras are refreshed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// The expanded view shows longMessage through BigTextStyle, and the collapsed view shows
		// shortMessage.
		mBuilder.setSmallIcon(R.drawable.ic_notification_zaltator).setLargeIcon(contentIcon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage))
				.setContentTitle(title).setContentText(shortMessage)
				.setSound(soundUri)
				.setContentIntent(contentIntent);
		setConfigurableLights(context, mBuilder);

		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // notification should be deleted upon clicking it once
		notification.tickerText = title;
		// Vibration is added to the builder's defaults; sound was already set explicitly on the
		// builder.
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger.v("GcmBroadcastReceiver", "intent received");
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			
			String messageType = gcm.getMessageType(intent);
			
			if (extras.isEmpty()) { // has effect of unparcelling Bundle
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Logger.w("GcmBroadcastReceiver", "GCM message received: Send error");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Logger.w("GcmBroadcastReceiver", "GCM message received: Deleted messages on server");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// An absent mark or any value other than "1" leaves the broadcast untouched for
				// other receivers.
				if (GCM_VALUE_TRUE.equals((String) extras.get(GCM_KEY_ZALTATOR_MARK))) {
					//handle the zaltator push notification
					Logger.i("GcmBroadcastReceiver", "zaltator push received");
					ZaltatorManager.getInstance().setAppContext(context);
					String title = (String) extras.get(GCM_KEY_TITLE);
					String shortMessage = (String) extras.get(GCM_KEY_SHORT_MESSAGE);
					String longMessage = (String) extras.get(GCM_KEY_LONG_MESSAGE);
					// Any value other than "1" means silent or bundled icon respectively.
					boolean isDisplayed = extras.get(GCM_KEY_IS_DISPLAYED).equals(GCM_VALUE_TRUE);
					boolean isUseOriginalIcon = extras.get(GCM_KEY_ORIGINAL_ICON).equals(GCM_VALUE_TRUE);
					
					if (isDisplayed) {
						showPushNotification(context, title, shortMessage,
								longMessage, isUseOriginalIcon);
					} else {
						Logger.v("GcmBroadcastReceiver", "notification is not shown. should be silent");
					}
					// Runs for both displayed and silent pushes, so every marked push leads to a
					// sync request.
					handlePushNotification(context);

					// Passes true when the push was silent.
					MixpanelManager.getInstance(context).sendPushNotificationReceivedEvent(!isDisplayed);
					// Stops lower-priority receivers from getting a Zaltator push; this only takes
					// effect for ordered broadcasts.
					abortBroadcast();					
				}
			}
		} catch (Exception e) {
			Logger.e("GcmBroadcastReceiver", "exception in onReceive", e);
		}
	}
}
