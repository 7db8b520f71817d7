package com.welberex.offerlib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.model.WelberexSession;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.BackendHelper;
import com.welberex.offerlib.utils.DeviceUtils;
import com.welberex.offerlib.utils.ObjectUtils;
import com.welberex.offerlib.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressWarnings("deprecation")
public final class WelberexFramework {

	/**
	 * Shared instance that can be accessible through the whole application.
	 */
	private static WelberexFramework instance = null;

	/**
	 * Get the shared instance of WelberexFramework.
	 * @return Shared instance of WelberexFramework
	 */
	public static synchronized WelberexFramework sharedFramework(){
		// Lazy creation is guarded by the class lock, so concurrent first calls still get one
		// instance.
		if (instance == null){
			instance = new WelberexFramework();
		}
		return instance;
	}

	/**
	 * List of observers.
	 */
	private List<WelberexObserver> observers;

	/**
	 * Thread pool for asynchronous tasks.
	 */
	private ExecutorService executor;
	/**
	 * Disk cache for downloaded media.
	 */
	private SimpleDiskCache cache;
	/**
	 * Backend for read and write operations.
	 */
	private BackendHelper backend;

	/**
	 * Reference to the context, it is needed for starting new sessions.
	 */
	private Activity activity;
	/**
	 * Application context outlives the activity and is used for preferences and network checks
	 * after onDestroy clears activity.
	 */
	private Context application;

	private String appId;
	private String appSignature;

	/**
	 * Currently active session.
	 */
	private WelberexSession session;
	/**
	 * Pending or finished session request; waiting tasks block on it rather than starting their
	 * own.
	 */
	private Future<WelberexSession> future;

	/**
	 * Currently active banner.
	 */
	private BannerDialog currentBanner;
	/**
	 * Currently active banner's anchor id.
	 */
	private String currentAnchorId;

	/**
	 * Private constructor prevents instantiation from other classes
	 */
	private WelberexFramework(){
		observers = new CopyOnWriteArrayList<WelberexObserver>();
		// Two worker threads bound concurrent backend calls from API 11 onward.
		executor = Executors.newFixedThreadPool(2);
	}

	private <T> Future<T> executeAsync(Callable<T> callable, WelberexAsyncTask.Callback<T> callback) {
		WelberexAsyncTask<T> asyncTask = new WelberexAsyncTask<T>(callable, callback);
		// Before Honeycomb, executeOnExecutor does not exist and execute() uses the platform pool
		// instead of ours.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(executor);
		} else {
			asyncTask.execute();
		}
		return asyncTask.createFuture();
	}

	private void fireAnchorCachedEvent(String anchorId, WelberexAnchor anchor, WelberexException e) {
		WelberexLog.i("fireAnchorCachedEvent " + anchorId);

		// A null anchor means caching found nothing, so a dialog already open has nothing to show.
		if (anchor == null && currentBanner != null && currentBanner.isShowing()) {
			currentBanner.cancel();
		}
		// An offer already finishing is registered as completed rather than displayed.
		if (anchor != null && anchor.getOffer() != null && anchor.getOffer().isFinishing()) {
			completeOffer(anchorId);
			if (currentBanner != null && currentBanner.isShowing()) {
				currentBanner.cancel();
			}
		}
		// Results for an anchor other than the one requested last are ignored, except the
		// completion handling above.
		if (currentBanner != null && TextUtils.equals(anchorId, currentAnchorId)) {
			currentBanner.setAnchor(anchor);
			if (anchor != null) {
				if (e != null) {
					currentBanner.cancel();
				} else if (activity != null && !activity.isFinishing() && !currentBanner.isShowing()) {
					currentBanner.setOwnerActivity(activity);
					// Re-checked against the owner just set, since showing a dialog over a
					// finishing activity fails.
					if (!currentBanner.getOwnerActivity().isFinishing()) {
						currentBanner.show();
					}
				}
			} else {
				currentBanner.cancel();
			}
			// Observers are notified under the list lock, so an observer must not register or
			// unregister from inside a callback on another thread.
			synchronized (observers) {
				for (WelberexObserver observer : observers) {
					if (e == null) {
						observer.onAnchorShown(anchorId, anchor);
					} else {
						observer.onError(e);
					}
				}
			}
		}
	}
	private void fireAnchorCompletedEvent(String anchorId, WelberexAnchor anchor, WelberexException e) {
		WelberexLog.i("fireAnchorCompletedEvent " + anchorId);

		if (anchor != null) {
			// Only a successful registration is remembered; a failure leaves the anchor eligible
			// to show again.
			PreferenceUtils.setAnchorCompleted(application, anchorId, true);
		}

		synchronized (observers) {
			for (WelberexObserver observer : observers) {
				if (e == null) {
					observer.onAnchorCompleted(anchorId, anchor);
				} else {
					observer.onError(e);
				}
			}
		}
	}
	private void fireCompletedOffersEvent(Collection<WelberexCompletedOffer> offers, WelberexException e) {
		WelberexLog.i("fireCompletedOffersEvent " + offers);

		if (e == null) {
			for (WelberexCompletedOffer offer : offers) {
				// An offer is marked completed as soon as any observer returns true; while none
				// does, it is reported again next session.
				if (!PreferenceUtils.isOfferCompleted(application, offer.getId())) {
					synchronized (observers) {
						for (WelberexObserver observer : observers) {
							if (observer.onOfferCompleted(offer)) {
								PreferenceUtils.setOfferCompleted(application, offer.getId(), true);
							}
						}
					}
				}
			}
		} else {
			synchronized (observers) {
				for (WelberexObserver observer : observers) {
					observer.onError(e);
				}
			}
		}
	}
	private void fireSessionEvent(WelberexSession session, WelberexException e) {
		WelberexLog.i("fireSessionEvent " + (session != null ? session.getToken() : null));

		// Stored even when null after a failure, which makes cacheInterstitial start a new
		// session.
		this.session = session;
		synchronized (observers) {
			for (WelberexObserver observer : observers) {
				if (e == null) {
					observer.onSessionStarted(session);
				} else {
					observer.onError(e);
				}
			}
		}
		if (e == null && session != null) {
			fireCompletedOffersEvent(session.getCompletedOffers(), null);
		}
	}

	/**
	 * Preloading interstitial image and any other media from specified {@code anchorId}.
	 * Images will be cached and used later for immediate display.
	 * @param anchorId - key of Anchor that needs to be cached.
	 */
	public void cacheInterstitial(final String anchorId) {
		// Must be called on the UI thread because the callback touches the dialog.
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(!TextUtils.isEmpty(anchorId), "Anchor should not be null or empty");
		// A new session is requested before the task is queued when none was started or the last
		// one ended with no result; an in-flight one is reused.
		if (session == null && DeviceUtils.isNetworkAvailable(application)) {
			try {
				if (future == null || (future.isDone() && future.get() == null)) {
					startSession();
				}
			} catch (ExecutionException e) {
				// The queued task reports the same failure when it reads the session.
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		executeAsync(new Callable<WelberexAnchor>() {
			@Override
			public WelberexAnchor call() throws Exception {

				WelberexAnchor result = null;
				// Proceeds offline only if a session already exists; otherwise returns null and
				// the open banner is cancelled.
				if (DeviceUtils.isNetworkAvailable(application) || session != null) {
					if (session == null) {
						// Waits for the session requested before this task was queued. Waiting
						// here blocks a worker thread.
						session = future.get();
					}
					Map<String, WelberexAnchor> anchors = session.getAnchors();
					if (!anchors.containsKey(anchorId)) {
						WelberexLog.e("Anchor " + anchorId + " is undefined");
					} else {
						result = anchors.get(anchorId);
						if (result != null && result.getMedia() != null) {
							WelberexMedia media = result.getMedia();
							// Each orientation is cached only when its URL is present; the hash is
							// the cache key.
							if (!TextUtils.isEmpty(media.getLandscapeImageUrl())) {
								backend.cacheImage(media.getLandscapeImageUrl(), media.getLandscapeImageHash());
							}
							if (!TextUtils.isEmpty(media.getPortraitImageUrl())) {
								backend.cacheImage(media.getPortraitImageUrl(), media.getPortraitImageHash());
							}
						}
					}
				}
				return result;
			}
		}, new WelberexAsyncTask.Callback<WelberexAnchor>() {
			@Override
			public void callback(WelberexAnchor result, WelberexException e) {
				fireAnchorCachedEvent(anchorId, result, e);
			}
		});
	}

	/**
	 * Clear all image from cache.
	 * This step can be made if interstitial will not be show in the future or you want to free up disk space.
	 */
	public void clearCache() {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		// Nothing to clear without a cache or a session, since hashes come from the session's
		// anchors.
		if (cache == null || session == null) {
			return;
		}
		for (WelberexAnchor anchor : session.getAnchors().values()) {
			if (anchor != null) {
				try {
					if (anchor.getMedia() != null) {
						WelberexMedia media = anchor.getMedia();
						String landscapeHash = media.getLandscapeImageHash();
						String portraitHash = media.getPortraitImageHash();
						if (!TextUtils.isEmpty(landscapeHash) && cache.contains(landscapeHash)) {
							cache.remove(landscapeHash);
						}
						if (!TextUtils.isEmpty(portraitHash) && cache.contains(portraitHash)) {
							cache.remove(portraitHash);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void completeOffer(final String anchorId) {
		executeAsync(new Callable<WelberexAnchor>() {
			@Override
			public WelberexAnchor call() throws Exception {
				// Blocks a worker thread until the session request finishes and needs startSession
				// to have run.
				return backend.registerAnchor(anchorId, future.get().getToken());
			}
		}, new WelberexAsyncTask.Callback<WelberexAnchor>() {

			@Override
			public void callback(WelberexAnchor result, WelberexException e) {
				fireAnchorCompletedEvent(anchorId, result, e);
			}
		});
	}

	SimpleDiskCache getCache() {
		return cache;
	}

	private static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * This method should be called from the {@code onCreate} callback in your activity.
	 * This intermediate step of instantiating {@code WelberexFramework} instance is needed to
	 * ensure that all banners are referenced to the correct activity.
	 * If your application configured with multiple activity and you want to change currently
	 * visible activity, you should call onDestroy for current activity and onCreate for the
	 * new activity.
	 * @param activity - Activity that will be notified when interstitial banner will be shown over
	 * the app and will be used as parent.
	 * @param appId - Application id for which session will be started
	 * @param appSignature - Application digital signature for secure communication
	 */
	public void onCreate(Activity activity, String appId, String appSignature) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		WelberexLog.i("onCreate()");

		// Switching activities stops the previous one, which currently only logs.
		if (this.activity != null && this.activity != activity) {
			onStop(this.activity);
		}
		if (cache == null) {
			try {
				// External storage is preferred when mounted, otherwise internal files, with a 10
				// MB cap (10 * 1024 * 1024 = 10485760 bytes). The cache is opened once and kept
				// across activities.
				cache = SimpleDiskCache.open(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
						? activity.getExternalFilesDir("welberex_cache")
						: new File(activity.getFilesDir(), "welberex_cache"), 1, 10 * 1024 * 1024);
			} catch (IOException e) {
				// Without a cache the backend is built with null, and clearCache does nothing.
				WelberexLog.e("Unable to instantiate cache");
			}
		}

		this.application = activity.getApplicationContext();
		this.activity = activity;
		this.appId = appId;
		this.appSignature = appSignature;
		// A new backend per onCreate binds it to the current activity.
		this.backend = new BackendHelper(activity, cache);
	}

	/**
	 * This method should be called from the {@code onDestroy} callback in your activity.
	 * If you decide to change current activity, remember to call onDestroy for current activity
	 * and onCreate for the new activity.
	 * @param activity - Activity that should be destroyed.
	 */
	public void onDestroy(Activity activity) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		WelberexLog.i("onDestroy()");

		// A banner result arriving after this is not shown, since showing checks for a live
		// activity.
		this.activity = null;
	}

	/**
	 * This method should be called from the {@code onStart} callback in your activity.
	 * If a banner is currently showing, its anchor is cached again.
	 * @param activity - Activity that is being started.
	 */
	public void onStart(Activity activity) {

		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		WelberexLog.i("onStart()");

		// Re-caching the banner's anchor lets it be shown again over the restarted activity.
		if (currentBanner != null && currentBanner.isShowing()) {
			cacheInterstitial(currentAnchorId);
		}
	}

	/**
	 * This method should be called from the {@code onStop} callback in your activity.
	 * @param activity - Activity that is being stopped.
	 */
	public void onStop(Activity activity) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		WelberexLog.i("onStop()");
	}

	/**
	 * Add custom observer that will be notified about new events.
	 * @param observer - The observer that will be registered.
	 */
	public boolean registerObserver(WelberexObserver observer){
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(observer != null, "Observer must not be null");
		synchronized(observers){
			return observers.add(observer);
		}
	}

	void removeBanner() {
		currentBanner = null;
	}

	/**
	 * Request the banner with specified {@code anchorId} using default activity.
	 * After displaying, the application is able to receive callbacks with completed offers.
	 * If offer works fine, an user completes it and will be rewarded
	 *
	 * @param anchorId - Id of the anchor descriptor returned by server
	 */
	public void showInterstitial(String anchorId) {
		// Showing the same anchor twice is ignored; a different one replaces the open banner.
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(!TextUtils.isEmpty(anchorId), "Anchor should not be null or empty");

		if (currentBanner != null && currentBanner.isShowing()) {
			if (TextUtils.equals(anchorId, currentAnchorId)) {
				return;
			} else {
				currentBanner.cancel();
				currentBanner = null;
			}
		}

		// Cleared first so late cache results for an earlier anchor no longer match.
		currentAnchorId = null;
		// Without a session nothing is shown; the call must follow onSessionStarted.
		if (session != null) {
			Map<String, WelberexAnchor> anchors = session.getAnchors();
			if (!anchors.containsKey(anchorId)) {
				WelberexLog.e("Anchor " + anchorId + " is undefined");
			} else {
				WelberexAnchor anchor = anchors.get(anchorId);
				// Anchors recorded as completed are never shown again.
				if (anchor != null && !PreferenceUtils.isAnchorCompleted(application, anchor)) {
					if (anchor.getOffer() != null && anchor.getOffer().isFinishing()) {
						completeOffer(anchorId);
					} else {
						currentAnchorId = anchorId;
						currentBanner = new BannerDialog(activity);
						// The dialog is shown at once and gets its anchor when caching finishes.
						currentBanner.show();
						cacheInterstitial(anchorId);
					}
				}
			}
		} else if (!DeviceUtils.isNetworkAvailable(application)) {
		}
	}

	/**
	 * Start new session with backend.
	 */
	public void startSession() {
		// Needs onCreate first: it supplies the backend and the app credentials.
		ObjectUtils.check(activity != null, "No context found, method startSession() must be called after onCreate()");
		ObjectUtils.check(!TextUtils.isEmpty(appId), "App ID must be set before calling startSession()");
		ObjectUtils.check(!TextUtils.isEmpty(appSignature), "App signature must be set before calling startSession()");

		// Every call replaces the stored future with a new request.
		future = executeAsync(new Callable<WelberexSession>() {
			@Override
			public WelberexSession call() throws Exception {
				return backend.startSession(appId, appSignature);
			}

		}, new WelberexAsyncTask.Callback<WelberexSession>() {

			@Override
			public void callback(WelberexSession session, WelberexException e) {
				fireSessionEvent(session, e);
			}
		});
	}

	/**
	 * Remove the observer.
	 * @param observer - The observer that will be unregistered.
	 */
	public boolean unregisterObserver(WelberexObserver observer){
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(observer != null, "Observer must not be null");
		synchronized (observers){
			return observers.remove(observer);
		}
	}
}
