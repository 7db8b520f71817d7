/*
 * onStartCommand hands each action to a single-thread executor, so the jobs run off the main
 * thread, one after another, in the order the starts came in. The init job is a chain. It checks
 * the network, then checks freshness from a stored timestamp and the configuration's own
 * expiration. If the configuration is stale it requests a new one, and the response stores it,
 * saves the time, broadcasts the change and queues onConfigurationReady back on the same worker.
 * That step registers the user whether or not GCM registration works, then prepares packages and
 * starts the dynamic library. The preferences timestamp and ConfigurationManager's stored
 * configuration are the state these steps share.
 */
package com.zaltator.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.zaltator.Utils;
import com.zaltator.managers.Communicator;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.GcmManager;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.managers.ZaltatorDynamicLibraryManager;
import com.zaltator.managers.ZaltatorManager;
import com.zaltator.managers.ZaltatorPackageManager;
import com.zaltator.messages.GetConfigRequest;
import com.zaltator.messages.GsonVolleyRequest;
import com.zaltator.messages.PostUsersRequest;
import com.zaltator.messages.ZaltatorApiResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The SDK's background service. Each start names one job, run in turn on one worker thread:
 * "init_zaltator" loads the server configuration (unless the stored one is still fresh), then
 * registers the user with the GCM id and prepares the web packages and the dynamic library;
 * "send_attribution" reports an offer (AttributionWorker); "sync_notifications" asks for pending
 * notifications (SyncNotificationsWorker).
 */
public class ZaltatorService extends Service {

	/**
	 * Callers put these action strings on the start intent; any other action reaches the worker,
	 * is logged and is dropped.
	 */
	public static final String ACTION_INIT = "init_zaltator";
	public static final String ACTION_SEND_ATTRIBUTION = "send_attribution";
	public static final String ACTION_SYNC_NOTIFICATIONS = "sync_notifications";

	private static final String TAG = "ZaltatorService";
	private static final String PREF_KEY_CONFIG_TIME = "configuration_time";

	/**
	 * One thread, so two jobs queued here never overlap; shut down in onDestroy.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only: binding is not offered.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A start without an intent or without an action has no job to run.
		if (intent == null || intent.getAction() == null) {
			return START_NOT_STICKY;
		}
		// Set on the calling thread before the job is queued, so the job runs with it in place.
		ZaltatorManager.getInstance().setAppContext(this);
		final String action = intent.getAction();
		Logger.v(TAG, "action received: " + action);
		MixpanelManager.getInstance(this).sendServiceActionReceived(action);
		// Queued rather than run here because onStartCommand is called on the main thread.
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case ACTION_INIT:
					initialize();
					break;
				case ACTION_SEND_ATTRIBUTION:
					new AttributionWorker(ZaltatorService.this, intent).run();
					break;
				case ACTION_SYNC_NOTIFICATIONS:
					new SyncNotificationsWorker(ZaltatorService.this).run();
					break;
				default:
					Logger.w(TAG, "unknown action: " + action);
					break;
				}
			}
		});
		// Not sticky: if the process is killed, Android does not restart the service to redo the
		// job, so the caller has to send the start again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Jobs already queued still run; the executor accepts no new ones.
		mWorker.shutdown();
		super.onDestroy();
	}

	/**
	 * Fresh while it is younger than its own config_expiration_time_in_seconds.
	 */
	private boolean isConfigFresh() {
		try {
			// A missing timestamp reads as 0, which gives an age of the whole epoch, so a
			// configuration never stored counts as stale. A negative age, where the clock went
			// back, also counts as stale.
			long ageMs = System.currentTimeMillis() - Utils.getZaltatorPreferences(this).getLong(PREF_KEY_CONFIG_TIME, 0);
			int expirationSec = ConfigurationManager.getInstance().getConfig(this)
					.getInt(ConfigurationManager.Keys.CONFIG_EXPIRATION_TIME_IN_SECONDS.toString());
			// Multiplying by 1000L widens to long before the product can overflow int. For
			// example, stored 10 000 ms ago with an expiration of 3600 gives 10 000 < 3 600 000,
			// so it is fresh.
			return ageMs >= 0 && ageMs < expirationSec * 1000L;
		} catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
			// A missing stored configuration or a missing expiration key means fetching again.
			return false;
		}
	}

	private void initialize() {
		// Offline, the job just ends; nothing in this class schedules another try.
		if (!Utils.checkNetworkAvailable(this)) {
			Logger.v(TAG, "no network. initialization waits for connectivity");
			return;
		}
		// A fresh configuration skips the request and goes straight to registration and packages.
		if (isConfigFresh()) {
			Logger.v(TAG, "configuration is fresh");
			onConfigurationReady();
			return;
		}
		MixpanelManager.getInstance(this).sendModuleState(MixpanelManager.ModuleName.ConfigDownloader, MixpanelManager.ModuleState.Start);
		Response.Listener<JsonObject> responseListener = new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject config) {
				storeConfiguration(config);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the chain stops there: no user registration and no package
				// preparation until the next init start.
				Logger.e(TAG, "configuration request failed", error.getCause());
			}
		};
		Communicator.getInstance(this).sendRequestToBackend(new GsonVolleyRequest<GetConfigRequest, JsonObject>(this,
				new GetConfigRequest(this), GetConfigRequest.class, JsonObject.class, responseListener, errorListener));
	}

	private void storeConfiguration(JsonObject config) {
		try {
			// A body that is not a JSON object returns here before the timestamp is written, so
			// the next init fetches again.
			ConfigurationManager.getInstance().setConfig(this, String.valueOf(config));
		} catch (JSONException e) {
			Logger.e(TAG, "configuration is not a JSON object", e);
			return;
		}
		// The time is saved only after setConfig succeeds, so isConfigFresh holds from here until
		// this configuration's own expiration.
		Utils.getZaltatorPreferences(this).edit().putLong(PREF_KEY_CONFIG_TIME, System.currentTimeMillis()).apply();
		MixpanelManager.getInstance(this).sendModuleState(MixpanelManager.ModuleName.ConfigDownloader, MixpanelManager.ModuleState.Success);
		MixpanelManager.getInstance(this).reloadConfigAndInit();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DynamicBroadcastReceiver.ACTION_CONFIG_STATUS_CHANGED));
		// Queued back on the single worker, so registration and package work run in line with the
		// other jobs rather than on the listener's thread.
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				onConfigurationReady();
			}
		});
	}

	/**
	 * Registers the user, then prepares the packages and starts the dynamic library from them.
	 */
	private void onConfigurationReady() {
		try {
			// Both callbacks register the user; a failed registration sends no push id.
			GcmManager.getInstance(this).getGcmRegistrationId(new GcmManager.IGcmRegisterationListener() {
				@Override
				public void onGcmRegistered(String registrationId) {
					postUser(registrationId);
				}

				@Override
				public void onGcmRegistrationFailed() {
					postUser(null);
				}
			});
		} catch (IllegalStateException e) {
			Logger.w(TAG, "no GCM configuration. registering without a push id");
			postUser(null);
		}
		// Preparation does not wait for registration, and its failure is only logged, so the
		// dynamic library still starts.
		try {
			ZaltatorPackageManager.getInstance(this).prepareAll();
		} catch (IOException | IllegalStateException e) {
			Logger.e(TAG, "packages could not be prepared", e);
		}
		ZaltatorDynamicLibraryManager.safeInit(this);
	}

	private void postUser(String gcmRegistrationId) {
		PostUsersRequest req = new PostUsersRequest(this);
		// Null when GCM registration failed or no GCM configuration was found.
		req.gcmRegisterId = gcmRegistrationId;
		Response.Listener<ZaltatorApiResponse> responseListener = new Response.Listener<ZaltatorApiResponse>() {
			@Override
			public void onResponse(ZaltatorApiResponse response) {
				Logger.i(TAG, "user registered");
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "user registration failed", error.getCause());
			}
		};
		Communicator.getInstance(this).sendRequestToBackend(new GsonVolleyRequest<PostUsersRequest, ZaltatorApiResponse>(this,
				req, PostUsersRequest.class, ZaltatorApiResponse.class, responseListener, errorListener));
	}
}
