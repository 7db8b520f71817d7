package com.zaltator.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaltator.Utils;
import com.zaltator.entities.Id;
import com.zaltator.managers.Communicator;
import com.zaltator.managers.Logger;
import com.zaltator.managers.ZaltatorPackageManager;
import com.zaltator.messages.GenericVolleyRequest;
import com.zaltator.messages.GenericZaltatorApiRequest;
import com.zaltator.messages.GenericZaltatorApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server what is waiting for this user: with pending notifications the app is told to
 * show the notifications page, and a random page the server names is handed to the app too. The
 * answer is a JSON object {"pending_notifications": count, "random_page": relative path or absent,
 * "add_params": boolean}. Runs once the package that shows those pages is ready.
 */
public class SyncNotificationsWorker extends ZaltatorServiceWorker {

	private static final String PREF_KEY_SYNCED_EVER = "notifications_synced_ever";
	/**
	 * %s takes the installation id from Id.
	 */
	private static final String PATH_NOTIFICATIONS = "api/2/users/%s/notifications";

	public SyncNotificationsWorker(Context context) {
		super(context);
	}

	/**
	 * True once any sync has got an answer from the server.
	 */
	public static boolean isSyncedEver(Context context) {
		return Utils.getZaltatorPreferences(context).getBoolean(PREF_KEY_SYNCED_EVER, false);
	}

	@Override
	boolean isAbleToRun() {
		// The package is needed because the pages the answer names live inside it.
		return Utils.checkNetworkAvailable(mCtx) && ZaltatorPackageManager.isPackageDownloaded(mCtx);
	}

	@Override
	public void run() {
		if (!isAbleToRun()) {
			Logger.v("SyncNotificationsWorker", "no network or package yet. sync skipped");
			return;
		}
		GenericZaltatorApiRequest req = new GenericZaltatorApiRequest(mCtx, GenericZaltatorApiRequest.HttpMethod.GET,
				String.format(PATH_NOTIFICATIONS, Id.installationId(mCtx)));
		Response.Listener<GenericZaltatorApiResponse> responseListener = new Response.Listener<GenericZaltatorApiResponse>() {
			@Override
			public void onResponse(GenericZaltatorApiResponse response) {
				handleAnswer(response.getResult());
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e("SyncNotificationsWorker", "sync failed", error.getCause());
			}
		};
		Logger.i("SyncNotificationsWorker", "sending notifications sync request");
		Communicator.getInstance(mCtx).sendRequestToBackend(new GenericVolleyRequest(mCtx, req, responseListener, errorListener));
	}

	private void handleAnswer(String answer) {
		SharedPreferences.Editor editor = Utils.getZaltatorPreferences(mCtx).edit();
		// Marked before parsing, so an answer that is not JSON still counts as synced.
		editor.putBoolean(PREF_KEY_SYNCED_EVER, true);
		editor.apply();
		try {
			JSONObject json = new JSONObject(answer);
			// A missing count reads as 0, so no signal is sent.
			if (json.optInt("pending_notifications") > 0) {
				DynamicBroadcastReceiver.signalPendingNotificationsToApp(mCtx);
			}
			// With the null default an absent key gives no page; an empty path is skipped as well.
			String randomPage = json.optString("random_page", null);
			if (randomPage != null && randomPage.length() > 0) {
				// An absent add_params reads as false.
				DynamicBroadcastReceiver.signalPendingRandomPageToApp(mCtx, Uri.parse(randomPage), json.optBoolean("add_params"));
			}
		} catch (JSONException e) {
			Logger.e("SyncNotificationsWorker", "bad sync answer", e, answer);
		}
	}
}
