/*
 * Keeps SDK settings in two persistent caches, one per scope, and serves them by key through
 * getValue. Reads go through lazily built, read-only maps decoded from the cache entries;
 * setSettings rewrites a cache and drops the matching map so the next read rebuilds it. When a
 * value has expired, or the background SettingsUpdater thread finds one that has,
 * retrieveSettingsFromServer throttles by a per-scope request timestamp kept in shared
 * preferences, then fetches that scope on a single-thread executor and stores the result through
 * setSettings. refreshSettings starts the updater thread, or wakes it early if it is already
 * running.
 */
package com.beltetor.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.Result;
import com.beltetor.sdk.comm.ResultCachingManager;
import com.beltetor.sdk.comm.auth.AuthUtilities;
import com.beltetor.sdk.data.cache.BasicCache;
import com.beltetor.sdk.data.cache.CacheEntry;
import com.beltetor.sdk.logging.Area;
import com.beltetor.sdk.logging.Logger;
import com.beltetor.sdk.utilities.Base64;
import com.beltetor.sdk.utilities.StringUtility;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides access to SDK settings. NULL values are not allowed
 */
public class SettingsManager {
	/**
	 * Created once by getInstance; volatile so other threads see the fully built instance.
	 */
	private static volatile SettingsManager _Instance = null;

	private static final String PREFS_CLIENT_SETTINGS_REQUEST_TIMESTAMP = "prefs.client_settings_request_timestamp";
	private static final String PREFS_APP_SETTINGS_REQUEST_TIMESTAMP = "prefs.app_settings_request_timestamp";

	/**
	 * Memoized read-only views of the caches; null means the next getter call rebuilds the map
	 * from storage, which is how setSettings invalidates them.
	 */
	private volatile Map<String, SettingsValue> _clientSettingsMap = null;
	private volatile Map<String, SettingsValue> _appSettingsMap = null;
	private ConfigChangedListener _configChangedListener = null;

	/**
	 * Time of the last server request per scope, in epoch milliseconds, restored in the
	 * constructor so throttling survives a process restart.
	 */
	private volatile long _clientSettingsRequestTimestamp = 0;
	private volatile long _appSettingsRequestTimestamp = 0;
	/**
	 * Minimum gap between server requests for one scope, one hour in milliseconds by default;
	 * setSettings may replace it from a directive given in seconds.
	 */
	private volatile long _settingsIgnoreRequestInterval = 60 * 60 * 1000;

	/**
	 * Serializes setSettings so a cache is not cleared while another call is refilling it.
	 */
	private final Object _retrieveLock = new Object();
	private final Context _androidContext;

	/**
	 * A single worker runs fetches one at a time, so two stores of server results never run in
	 * parallel on this executor.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final BasicCache _clientSettingsCachingManager;
	private final BasicCache _appSettingsCachingManager;

	/**
	 * Guards creation and clearing of _settingsUpdater so at most one updater thread is started
	 * through refreshSettings.
	 */
	private final Object _settingsUpdaterLock = new Object();
	private volatile SettingsUpdater _settingsUpdater = null;
	/**
	 * Monitor the updater sleeps on; refreshSettings notifies it to force an early rescan.
	 */
	private final Object _settingsUpdaterWait = new Object();

	/**
	 * Initializes an instance of a settings manager.
	 * 
	 * @param context
	 *            Valid Android context object
	 */
	private SettingsManager(Context context) {
		// get existing user prefs
		if (context == null) {
			throw new IllegalArgumentException("'commContext' cannot be NULL");
		}
		this._androidContext = context;
		_clientSettingsCachingManager = new BasicCache(_androidContext, "client_settings", 1, false);
		_appSettingsCachingManager = new BasicCache(_androidContext, "app_settings", 1, false);
		// Both timestamps come from the same shared-preferences file that
		// retrieveSettingsFromServer writes, defaulting to 0 so the first request is not
		// throttled.
		this._clientSettingsRequestTimestamp = this._androidContext.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE).getLong(
				PREFS_CLIENT_SETTINGS_REQUEST_TIMESTAMP, 0);
		this._appSettingsRequestTimestamp = this._androidContext.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE).getLong(
				PREFS_APP_SETTINGS_REQUEST_TIMESTAMP, 0);
	}

	/**
	 * Gets all values collected by this object.
	 * 
	 * @return Map containing available application settings values
	 */
	private Map<String, SettingsValue> getAppSettings() {
		Map<String, SettingsValue> result = this._appSettingsMap;

		// Only the first read after construction or invalidation touches storage; later reads
		// return the cached map.
		if (result == null) {
			Logger.d(Area.CONFIG.value(), "SettingsManager: getAppSettings() START");
			result = new HashMap<String, SettingsValue>();

			List<CacheEntry> cacheEntries = _appSettingsCachingManager.getAllCacheEntries();
			SettingsValue sett = null;
			for (CacheEntry ce : cacheEntries) {
				try {
					sett = (SettingsValue) Base64.decodeToObject(ce.getValue());
					// expiresOn and ttl are not in SettingsValue's serialized form, so they are
					// rebuilt from the entry's metadata; e.g. lastUpdated 1,000,000 and ttl
					// 3,600,000 give expiresOn 4,600,000.
					sett.setExpiresOn(ce.getLastUpdated() + ce.getTtl());
					sett.setTtl(ce.getTtl());
					result.put(ce.getName(), sett);
				} catch (Exception e) {
					// An entry that fails to decode is left out of the map instead of failing the
					// whole load.
					Logger.w(Area.AUTH.value() | Area.STORAGE.value() | Area.CONFIG.value(), e, "AuthFlow: getAppSettings() failed");
				}
			}
			// Wrapping keeps callers from changing the shared map that every later read returns.
			result = Collections.unmodifiableMap(result);
			this._appSettingsMap = result;
		}

		return result;
	}

	/**
	 * Gets all values collected by this object.
	 * 
	 * @return Map containing available client settings values
	 */
	private Map<String, SettingsValue> getClientSettings() {
		Map<String, SettingsValue> result = this._clientSettingsMap;

		if (result == null) {
			Logger.d(Area.CONFIG.value(), "SettingsManager: getClientSettings() START");
			result = new HashMap<String, SettingsValue>();

			List<CacheEntry> cacheEntries = _clientSettingsCachingManager.getAllCacheEntries();
			SettingsValue sett = null;
			for (CacheEntry ce : cacheEntries) {
				try {
					sett = (SettingsValue) Base64.decodeToObject(ce.getValue());
					sett.setExpiresOn(ce.getLastUpdated() + ce.getTtl());
					sett.setTtl(ce.getTtl());
					result.put(ce.getName(), sett);
				} catch (Exception e) {
					Logger.w(Area.AUTH.value() | Area.STORAGE.value() | Area.CONFIG.value(), e, "AuthFlow: getClientSettings() failed");
				}
			}
			result = Collections.unmodifiableMap(result);
			this._clientSettingsMap = result;
		}

		return result;
	}

	/**
	 * Returns an initialized an instance of a settings manager.
	 * 
	 * @param context
	 *            Valid Android context object
	 * @return Singleton instance of Settings Manager
	 */
	public synchronized static SettingsManager getInstance(Context context) {
		// The context given on the first call is the one kept; contexts passed on later calls are
		// ignored.
		if (_Instance == null) {
			_Instance = new SettingsManager(context);
		}

		return _Instance;
	}

	private void retrieveSettingsFromServer(final Scope scope) {
		// Proceeds only when the client cache holds at least one record, for either scope, and the
		// interval has passed for the requested scope; e.g. with the default one hour, a call
		// 3,000,000 ms after the last request is skipped and one at 3,600,001 ms proceeds.
		if (_clientSettingsCachingManager.recordCount() > 0 && ((Scope.CLIENT.equals(scope) && System.currentTimeMillis() - _clientSettingsRequestTimestamp > _settingsIgnoreRequestInterval) || (Scope.APP
				.equals(scope) && System.currentTimeMillis() - _appSettingsRequestTimestamp > _settingsIgnoreRequestInterval))) {
			Logger.v(Area.CONFIG.value(), "SettingsManager: retrieveSettingsFromServer start");
			SharedPreferences prefs = this._androidContext.getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// The timestamp is stamped and committed before the request is sent, so a failed
			// request still holds off retries for a full interval.
			if (Scope.CLIENT.equals(scope)) {
				this._clientSettingsRequestTimestamp = System.currentTimeMillis();
				prefsEditor.putLong(PREFS_CLIENT_SETTINGS_REQUEST_TIMESTAMP, this._clientSettingsRequestTimestamp);
			} else if (Scope.APP.equals(scope)) {
				this._appSettingsRequestTimestamp = System.currentTimeMillis();
				prefsEditor.putLong(PREFS_APP_SETTINGS_REQUEST_TIMESTAMP, this._appSettingsRequestTimestamp);
			}
			prefsEditor.commit();

			try {
				this.executorService.execute(new Runnable() {
					@Override
					public void run() {
						try {
							CommContext commContext = CommManager.createContext(_androidContext);
							// get() blocks, but only on the executor thread, so the caller of
							// retrieveSettingsFromServer returns at once.
							Result settingsResult = ConfigServiceProxy.getInstance().getConfig(commContext, scope).get();
							if (settingsResult != null && settingsResult.isSuccessfulResponse()) {
								Map<String, SettingsValue> settings = AuthUtilities.getSettingsFromResult(settingsResult);
								// Storing with the scope replaces only that scope's cache and
								// clears only its map.
								setSettings(settings, scope, ResultCachingManager.getTtlFromResult(settingsResult));

								if (_configChangedListener != null) {
									// The listener is invoked on the executor thread after the new
									// values are stored.
									_configChangedListener.onConfigChanged(scope);
								}
							} else {
								Logger.w(Area.CONFIG.value(), "Failed to retrieve settings from server");
							}
						} catch (Exception e1) {
							Logger.w(Area.CONFIG.value(), e1, "Failed to retrieve settings from server");
						}
					}
				});
			} catch (Exception e2) {
				// execute can throw if the executor refuses the task; this is logged and the call
				// returns without fetching.
				Logger.w(Area.CONFIG.value(), e2, "Failed to retrieve settings from server");
			}
		}
	}

	void clearChangeListener() {
		this._configChangedListener = null;
	}

	/**
	 * Retrieves setting by key and scope
	 * 
	 * @param key
	 *            valid key
	 * @param scope
	 *            valid scope
	 * @return setting value
	 */
	public String getValue(String key, Scope scope) {
		if (StringUtility.isNullOrEmpty(key)) {
			throw new IllegalArgumentException("'key' cannot be null");
		}
		if (scope == null) {
			throw new IllegalArgumentException("'scope' cannot be null");
		}
		SettingsValue result = null;
		try {
			if (Scope.CLIENT.equals(scope)) {
				// An unknown key yields null here and goes to the missing-value branch below.
				result = getClientSettings().get(key);
			} else if (Scope.APP.equals(scope)) {
				result = getAppSettings().get(key);
			}
		} catch (IllegalStateException ise) {
			// A load failure reported this way is treated as a missing value rather than passed to
			// the caller.
			Logger.i(Area.CONFIG.value(), "Unable to use 'settings' at this time [%1$s]", ise.getMessage());
		}

		String value = null;

		if (result == null) {
			// Only a missing APP value triggers a reload; a missing CLIENT value simply returns
			// null.
			if (Scope.APP.equals(scope)) {
				Logger.v(Area.CONFIG.value(), "SettingsManager: Value not found for key[%1$s], trying to reload settings", key);
				refreshSettings();
			}
		} else {
			// An expired value is still returned; the fetch only refreshes it for later reads.
			if (System.currentTimeMillis() > result.getExpiresOn()) {
				retrieveSettingsFromServer(scope);
			}
			value = result.getValue();
		}

		return value;
	}

	public void refreshSettings() {
		Logger.v(Area.CONFIG.value(), "SettingsManager: refreshSettings started");
		// Holding the lock while checking and starting keeps two callers from each launching an
		// updater thread.
		synchronized (this._settingsUpdaterLock) {
			if (this._settingsUpdater == null) {
				Logger.v(Area.CONFIG.value(), "SettingsManager: refreshSettings initilizing new instance");
				this._settingsUpdater = new SettingsUpdater();
				this._settingsUpdater.start();
			} else {
				synchronized (this._settingsUpdaterWait) {
					Logger.v(Area.CONFIG.value(), "SettingsManager: refreshSettings notifying old instance");
					// Wakes the running updater out of its timed wait so it rescans expiry times
					// now.
					this._settingsUpdaterWait.notifyAll();
				}
			}
		}
	}

	void setChangeListener(ConfigChangedListener changeListener) {
		if (changeListener == null) {
			throw new IllegalArgumentException("'listener' cannot be null");
		}
		this._configChangedListener = changeListener;
	}

	public void setSettings(Map<String, SettingsValue> settings, long ttl) {
		// A null scope makes the three-argument overload clear both caches and route each value by
		// its own scope.
		setSettings(settings, null, ttl);
	}

	public void setSettings(Map<String, SettingsValue> settings, Scope scope, long ttl) {
		if (settings == null) {
			throw new IllegalArgumentException("'settingsMap' cannot be NULL");
		}
		if (ttl < 0) {
			throw new IllegalArgumentException("'ttl' cannot be less than zero");
		}
		// An empty map leaves every cache and memoized map untouched.
		if (!(settings.isEmpty())) {
			synchronized (this._retrieveLock) {
				if (scope == null) {
					_clientSettingsCachingManager.removeCacheEntries();
					_appSettingsCachingManager.removeCacheEntries();
				} else if (Scope.CLIENT.equals(scope)) {
					_clientSettingsCachingManager.removeCacheEntries();
				} else if (Scope.APP.equals(scope)) {
					_appSettingsCachingManager.removeCacheEntries();
				}

				for (String key : settings.keySet()) {
					if (StringUtility.isNullOrEmpty(key)) {
						continue;
					}

					SettingsValue setting = settings.get(key);
					// With a scope given, a value whose own scope differs is skipped, so a
					// scope-specific update cannot write into the other cache.
					if (scope != null && !(scope != null && scope.equals(setting.getScope()))) {
						Logger.e(Area.CONFIG.value(), "SettingsManager: setSettings Invalid scope [%1$s:%2$s] in a set of [%3$s] values", key, setting.getScope().name(), scope.name());
						continue;
					}

					try {
						if (Scope.CLIENT.equals(setting.getScope())) {
							// ttl is passed through unchanged to the cache, whose last-update time
							// plus this ttl later becomes the value's expiresOn.
							_clientSettingsCachingManager.updateCache(key, Base64.encodeObject(setting), ttl, null, null);
						} else if (Scope.APP.equals(setting.getScope())) {
							_appSettingsCachingManager.updateCache(key, Base64.encodeObject(setting), ttl, null, null);
						}
					} catch (IOException e) {
						// A value that cannot be encoded is logged and left out; the loop
						// continues with the next key.
						Logger.w(Area.AUTH.value() | Area.STORAGE.value(), e, "Error adding setting to cache");
					}
					Logger.v(Area.AUTH.value() | Area.STORAGE.value(), "AuthFlow: setting added to cache [key:%1$s  value:%2$s  ttl:%3$d]", key, setting.getValue(), ttl);
				}

				String intervalSetting = GetJarConfig.getInstance(this._androidContext).getDirectiveValue("settings.ignore.request.interval", Scope.CLIENT);
				if (!(StringUtility.isNullOrEmpty(intervalSetting))) {
					// The directive is in seconds; e.g. "1800" sets the interval to 1,800,000 ms.
					_settingsIgnoreRequestInterval = Long.parseLong(intervalSetting) * 1000;
				}

				// Dropping the maps after the caches are rewritten makes the next read rebuild
				// them from the new entries.
				if (scope == null) {
					this._clientSettingsMap = null;
					this._appSettingsMap = null;
				} else if (Scope.CLIENT.equals(scope)) {
					this._clientSettingsMap = null;
				} else if (Scope.APP.equals(scope)) {
					this._appSettingsMap = null;
				}
			}
		}
	}

	/**
	 * Defines the scope values used for settings retrieval
	 */
	public enum Scope {
		/**
		 * Value is not application-specific
		 */
		CLIENT,
		/**
		 * Value is application-specific
		 */
		APP
	}

	/**
	 * Background loop that sleeps until the nearest known expiry, requests any expired scope, and
	 * then rescans; it runs until an exception other than an interruption ends it.
	 */
	private class SettingsUpdater extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				while (true) {
					Logger.v(Area.CONFIG.value(), "SettingsManager: SettingsUpdater started");

					// Without entries to inspect, the thread sleeps a full day unless notified.
					long clientWake = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
					long appWake = clientWake;

					Map<String, SettingsValue> clientConfigs = getClientSettings();

					// stop at the first expired entry, one server request refreshes the whole scope
					for (String key : clientConfigs.keySet()) {
						// appWake also takes the client expiry, so if a client entry has already
						// expired, appWake stays in the past and an empty app map triggers an app
						// fetch below. When no entry has expired, the wake time is the expiry of
						// the last entry visited.
						appWake = clientWake = clientConfigs.get(key).getExpiresOn();
						if (clientWake < System.currentTimeMillis()) {
							clientWake = System.currentTimeMillis() + clientConfigs.get(key).getTtl();
							retrieveSettingsFromServer(Scope.CLIENT);
							break;
						}
					}

					Map<String, SettingsValue> appConfigs = getAppSettings();

					// An empty app map only causes a request once appWake has passed; e.g. one
					// client entry expiring in ten minutes sets appWake ten minutes ahead, so no
					// app request is made and the thread waits about 600,000 ms.
					if (appConfigs.isEmpty() && appWake < System.currentTimeMillis()) {
						retrieveSettingsFromServer(Scope.APP);
						// Schedules the next check one throttle interval ahead so an empty app
						// scope is not re-requested on every pass.
						appWake = System.currentTimeMillis() + _settingsIgnoreRequestInterval;
					}

					for (String key : appConfigs.keySet()) {
						appWake = appConfigs.get(key).getExpiresOn();
						if (appWake < System.currentTimeMillis()) {
							appWake = System.currentTimeMillis() + appConfigs.get(key).getTtl();
							retrieveSettingsFromServer(Scope.APP);
							break;
						}
					}

					try {
						// The wait is kept at one millisecond or more, since wait(0) blocks until
						// notified and a negative wait throws IllegalArgumentException.
						long wait = Math.max(1, Math.min(clientWake, appWake) - System.currentTimeMillis());
						synchronized (_settingsUpdaterWait) {
							// wait releases the monitor, so refreshSettings can take it and call
							// notifyAll to end the sleep early.
							_settingsUpdaterWait.wait(wait);
						}
						Logger.v(Area.CONFIG.value(), "SettingsManager: SettingsUpdater notified");
					} catch (InterruptedException e) {
						Logger.d(Area.CONFIG.value(), e, "SettingsManager: SettingsUpdater thread interrupted");
					}
				}
			} catch (Exception e) {
				// Any other exception ends the loop and the thread.
				Logger.w(Area.CONFIG.value(), e, "SettingsUpdater thread failed");
			} finally {
				synchronized (_settingsUpdaterLock) {
					// Clearing the field under the same lock as refreshSettings lets the next
					// refreshSettings call start a fresh updater.
					_settingsUpdater = null;
				}
			}
		}
	}
}
