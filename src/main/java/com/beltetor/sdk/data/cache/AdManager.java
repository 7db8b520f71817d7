package com.beltetor.sdk.data.cache;

import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.beltetor.sdk.OnAdAvailableListener;
import com.beltetor.sdk.OnAdExpiredListener;
import com.beltetor.sdk.comm.AdsServiceProxy;
import com.beltetor.sdk.comm.BeaconManager;
import com.beltetor.sdk.comm.BeaconMessage.BeaconType;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.ExternalRequestProxy;
import com.beltetor.sdk.comm.ImageServiceProxy;
import com.beltetor.sdk.comm.Operation;
import com.beltetor.sdk.comm.RequestUtilities;
import com.beltetor.sdk.comm.Result;
import com.beltetor.sdk.comm.auth.AuthManager;
import com.beltetor.sdk.config.GetJarConfig;
import com.beltetor.sdk.config.SettingsManager.Scope;
import com.beltetor.sdk.exceptions.CommunicationException;
import com.beltetor.sdk.logging.Area;
import com.beltetor.sdk.logging.Logger;
import com.beltetor.sdk.utilities.StringUtility;
import com.beltetor.sdk.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to the GetJar advertising network and caches ads requests as well as ad data for reuse. Also used for storing trigger data.
 */
public class AdManager {
	/**
	 * Enumeration of the basic ad layout types.
	 */
	public enum AdType {

		/**
		 * Full screen ad layout.
		 */
		INTERSTITIAL,

		/**
		 * Ad layout provided by the host app.
		 */
		CUSTOM
	};

	private static volatile AdManager _Instance = null;

	private static final ConcurrentHashMap<String, OnAdExpiredListener> _InventoryIdToAdExpiredCallback = new ConcurrentHashMap<String, OnAdExpiredListener>();
	private static final ExecutorService _ExecutorServiceAdsWork = Executors.newSingleThreadExecutor();

	private static final int _DefaultAdInterstitialImageLRU = 8;
	private static final int _DefaultAdInterstitialImageTTL = (7 * 24 * 60 * 60); // seconds
	private static final int _DefaultAdIconImageLRU = 8;
	private static final int _DefaultAdIconImageTTL = (7 * 24 * 60 * 60); // seconds
	private static final Object _GetAdLock = new Object();
	private static final Object _AdCacheLock = new Object();

	private final CommContext _commContext;
	private final int _iconImageDefaultWidth;
	private final int _iconImageDefaultHeight;

	private FileStorage _adImageCache;
	private BasicCache _incentivizedCache;
	private BasicCache _nonIncentivizedCache;
	private BasicCache _triggeredCache;

	private Thread _workerThread = null;
	private Object _workerThreadLock = new Object();
	private Object _adManagementWaitHandle = new Object();
	private volatile boolean _workerThreadStopping = false;

	private final Map<String, String> _inventoryIdToCacheKey = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Indicates whether the last ads request operation failed because of an error with the downloading or storing of the assets associated with the ad.
	 */
	private boolean _adFailureAsset = false;

	/**
	 * Indicates whether the last ads request operation failed because of an error storing ads or their associated assets.
	 */
	private boolean _adFailureStorage = false;

	/**
	 * Indicates whether the last ads request operation failed because of an error with ad request itself or downloading the assets associated with the
	 * ad.
	 */
	private boolean _adFailureNetwork = false;

	private final AuthManager.AuthListener _authListener = new AuthManager.AuthListener() {
		private final String _id = UUID.randomUUID().toString();

		@Override
		public int compare(AuthManager.AuthListener one, AuthManager.AuthListener two) {
			final String oneId = one.getUniqueId();
			final String twoId = two.getUniqueId();

			return oneId.compareTo(twoId);
		}

		@Override
		public boolean equals(Object another) {
			boolean result = false;

			if ((another != null) && (another instanceof AuthManager.AuthListener)) {
				final String anotherId = ((AuthManager.AuthListener) another).getUniqueId();
				result = getUniqueId().equals(anotherId);
			}

			return result;
		}

		@Override
		public String getUniqueId() {
			return _id;
		}

		@Override
		public int hashCode() {
			return getUniqueId().hashCode();
		}

		@Override
		public void notifyAuthCompleted(boolean credentialsValid) {
			try {
				final AuthManager authManager = AuthManager.getInstance();

				if (authManager.isAuthed()) {
					/*
					 * The state of the user access id has changed, so switch
					 * the caches...
					 */
					if (credentialsValid) {
						// Before the caches are replaced, each registered ad still found in the
						// old caches gets its expiry callback and is unregistered.
						for (String inventoryId : _InventoryIdToAdExpiredCallback.keySet()) {
							final Ad expiredAd = AdManager.this.getSpecificAd(inventoryId);

							if (expiredAd != null) {
								AdManager.this.makeAdExpiredCallbackAndUnregister(expiredAd);
							}
						}

						AdManager.this.setCacheInstances();
						Logger.v(Area.STORAGE.value(), "AdManager: AuthListener: notifyAuthCompleted() account changed, switched ads cache");

						AdManager.this.kickWorker();
					}
				}
			} catch (Exception e) {
				Logger.e(Area.STORAGE.value() | Area.AUTH.value(), e, "AdManager: AuthListener: notifyAuthCompleted() failed");
			}
		}

		@Override
		public String toString() {
			return getUniqueId();
		}
	};

	private AdManager(CommContext context) {
		if (context == null) {
			throw new IllegalArgumentException("'commContext' can not be NULL");
		}

		_commContext = context;

		Logger.v(Area.STORAGE.value(), "AdManager: waitOnAuth() START [%1$s]", Logger.getShortStack());

		AuthManager.initialize(context.getApplicationContext());

		// Blocks until authentication finishes, because setCacheInstances() needs a user access
		// ID.
		AuthManager.getInstance().waitOnAuth();

		Logger.v(Area.STORAGE.value(), "AdManager: waitOnAuth() DONE");

		this.setCacheInstances();

		AuthManager.getInstance().registerCallbacks(_authListener);

		// The directive has to be "width,height". A missing part or a value that is not a number
		// throws here and stops initialization.
		final String[] iconImageDefault = GetJarConfig.getInstance(context, true).getDirectiveValue("ads.asset.icon.size", Scope.CLIENT).split(",");

		_iconImageDefaultWidth = Integer.parseInt(iconImageDefault[0].trim());
		_iconImageDefaultHeight = Integer.parseInt(iconImageDefault[1].trim());

		// The worker starts last, after the caches and the icon size are ready.
		this.startWorker();
	}

	private void filterAds(ArrayList<Ad> ads) {
		Iterator<Ad> adIter = ads.iterator();
		while (adIter.hasNext()) {
			Ad ad = adIter.next();
			if (!TextUtils.isEmpty(ad.getPackageName())) {
				try {
					_commContext.getApplicationContext().getPackageManager().getApplicationInfo(ad.getPackageName(), 0);
					// An ad for an app that is already installed is removed from the list before
					// caching, and an AD_NOT_SHOWN beacon with "ad_filtered" is sent.
					// NameNotFoundException means the package is missing and the ad stays.
					adIter.remove(); // the ad was matched for a package that is already installed, drop it and send beacon
					Logger.i(Area.COMM.value(), "AdManager: filterAds() '%1$s' already installed, dropping ad", ad.getPackageName());
					try {
						HashMap<String,String> trackingMap = Utility.jsonArrayStringToMap(ad.getTrackingMetadata());
						trackingMap.put("ad.show_failure_code","ad_filtered");
						reportBeacon(BeaconType.AD_NOT_SHOWN, ad.getType(), ad.getAdPlacementTag(), trackingMap);
					} catch (JSONException e) {
						Logger.e(Area.COMM.value(), e, "AdManager: filterAds() 'AD_NOT_SHOWN:ad_filtered' beacon call failed");
					}
				} catch (NameNotFoundException e) {
					// Package was not found, so leave the ad as is
				}
			}
		}
	}

	/**
	 * Internal implementation of getAd: finds a cached ad that has not expired, was not shown and, if requested, has the given image type.
	 */
	private Ad getAdInternal(String currencyKey, String requiredImageType) {
		Ad result = null;

		if (StringUtility.isNullOrEmpty(currencyKey)) {
			throw new IllegalArgumentException("'currencyKey' can not be NULL or empty");
		}

		// Walk through the cached ads and find one that was not previously
		// shown
		BasicCache cache;
		// The currency key "none" selects the non-incentivized cache; every other key shares the
		// one incentivized cache.
		if ("none".equals(currencyKey)) {
			cache = _nonIncentivizedCache;
		} else {
			cache = _incentivizedCache;
		}

		ArrayList<CacheEntry> caches = cache.getAllCacheEntries();
		Ad ad;
		// Counts ads that expired or were already shown
		int expiredCount = 0;

		for (CacheEntry entry : caches) {
			if (!entry.hasTtlExpired()) {
				// This call returns null for a bad entry and then deletes it, so that entry is
				// skipped.
				ad = this.loadAdFromCacheEntry(entry);
				if (ad == null) {
					continue;
				}
				// An ad with no state counts as not shown. Shown ads and ads whose TTL has run out
				// are both counted as expired, which only changes the log message.
				if ((ad.getState() == null) || !ad.getState().wasShown()) {
					if (StringUtility.isNullOrEmpty(requiredImageType) || ad.hasImageType(requiredImageType)) {
						// we've got an ad that either meets the specified image
						// type or we don't care about the image
						result = ad;
						Logger.v(Area.STORAGE.value(), "AdManager: getAdInternal() Cached ad found [currencyKey: %1$s]", currencyKey);
						break;
					}
				} else {
					expiredCount++;
				}
			} else {
				expiredCount++;
			}
		}

		if (result == null) {
			if (expiredCount == 0) {
				Logger.v(Area.STORAGE.value(), "AdManager: getAdInternal() There are no cached ads [currencyKey: %1$s]", currencyKey);
			} else {
				Logger.v(Area.STORAGE.value(), "AdManager: getAdInternal() All ads have expired [currencyKey: %1$s adCount:%2$d]", currencyKey,
						expiredCount);
			}
		}

		return result;
	}

	/**
	 * Gets the AdManager singleton instance
	 * 
	 * @return The <code>AdManager</code> instance
	 */
	public static synchronized AdManager getInstance() {
		if (_Instance == null) {
			throw new IllegalStateException("initialize() must be called before using AdManager");
		}

		return _Instance;
	}

	/**
	 * Initializes an instance of the AdManager singleton. This must be called before using AdManager
	 */
	public synchronized static void initialize(CommContext commContext) {

		if (commContext == null) {
			throw new IllegalArgumentException("'commContext' can not be NULL");
		}

		// Later calls are ignored, so the first CommContext passed in is the one that stays in
		// use.
		if (_Instance == null) {
			_Instance = new AdManager(commContext);
		}
	}

	private void kickWorker() {
		Logger.v(Area.STORAGE.value(), "AdManager: kicking worker thread");

		synchronized (_adManagementWaitHandle) {
			_adManagementWaitHandle.notify();
			Logger.v(Area.STORAGE.value(), "AdManager: worker thread kicked");
		}
	}

	/**
	 * Loads a cached ad from its underlying JSON storage
	 * 
	 * @param entry
	 *            The CacheEntry representing the Ad
	 * @return A newly-initialized Ad object
	 */
	private Ad loadAdFromCacheEntry(CacheEntry entry) {
		Ad ad = null;

		if ((entry == null) || StringUtility.isNullOrEmpty(entry.getValue())) {
			throw new IllegalArgumentException("'entry' cannot be NULL and must contain a value");
		}

		try {
			// A bad entry is deleted from both ad caches, because the caller might have read it
			// from either one. The method then returns null, and callers have to handle that.
			ad = new Ad(new JSONObject(entry.getValue()), entry);
			ad.setImages(ad.getAdJson().getJSONArray("images"));
		} catch (Exception e) {
			Logger.e(Area.STORAGE.value(), e, "AdManager: loadAdFromCacheEntry() Bad cache entry found [cache key: %1$s]", entry.getName());

			try {
				this._incentivizedCache.removeCacheEntry(entry.getName());
			} catch (Exception e1) {
			}

			try {
				this._nonIncentivizedCache.removeCacheEntry(entry.getName());
			} catch (Exception e2) {
			}
		}

		return ad;
	}

	private void makeAdExpiredCallbackAndUnregister(Ad expiredAd) {
		if (_InventoryIdToAdExpiredCallback.containsKey(expiredAd.getAdInventoryId())) {
			try {
				// The map entry is removed in finally whether or not the listener throws, so each
				// listener is called at most once.
				_InventoryIdToAdExpiredCallback.get(expiredAd.getAdInventoryId()).onAdExpired(expiredAd);
				Logger.v(Area.STORAGE.value(), "AdManager: makeAdExpiredCallback() notifyAdExpired() callback made [inventoryId:%1$s]",
						expiredAd.getAdInventoryId());
			} catch (Exception notifyAdExpiredException) {
				Logger.e(Area.STORAGE.value(), notifyAdExpiredException,
						"AdManager: makeAdExpiredCallback() notifyAdExpired() callback failed [inventoryId:%1$s]", expiredAd.getAdInventoryId());
			} finally {
				_InventoryIdToAdExpiredCallback.remove(expiredAd.getAdInventoryId());
			}
		} else {
			Logger.v(Area.STORAGE.value(), "AdManager: makeAdExpiredCallback() notifyAdExpired() no callback registered [inventoryId:%1$s]",
					expiredAd.getAdInventoryId());
		}
	}

	private void removeAd(String inventoryId, boolean allowKick) {
		if (StringUtility.isNullOrEmpty(inventoryId)) {
			throw new IllegalArgumentException("'inventoryId' can not be NULL or empty");
		}

		// The mapping is removed even when no cache entry is found, so a later lookup for this
		// inventory ID also fails.
		final String cacheKey = _inventoryIdToCacheKey.get(inventoryId);
		_inventoryIdToCacheKey.remove(inventoryId);

		if (StringUtility.isNullOrEmpty(cacheKey)) {
			Logger.e(Area.STORAGE.value(), "AdManager: consumeAd() No cache key found for inventory ID %1$s", inventoryId);
		} else {
			// Check that the incentivized cache has an entry with a value
			// for this cache key...
			CacheEntry cacheEntry = _incentivizedCache.getCacheEntry(cacheKey);
			if ((cacheEntry == null) || StringUtility.isNullOrEmpty(cacheEntry.getValue())) {
				// Nope, it didn't exist in the incentivized cache, try the
				// non-incentivized...
				cacheEntry = _nonIncentivizedCache.getCacheEntry(cacheKey);
				if ((cacheEntry == null) || StringUtility.isNullOrEmpty(cacheEntry.getValue())) {
					// Nope, not there either...
					Logger.e(Area.STORAGE.value(), "AdManager: consumeAd() No cache entry found for cache key %1$s", cacheKey);
					return;
				}
			}

			// The key is removed from both caches, whichever one held the entry.
			this._incentivizedCache.removeCacheEntry(cacheKey);
			this._nonIncentivizedCache.removeCacheEntry(cacheKey);

			if (allowKick) {
				// The worker thread removes expired ads without kicking
				// itself
				this.kickWorker();
			}
		}
	}

	private void reportBeacon(BeaconType type, AdType adType, String placementTag, HashMap<String, String> tracking) {
		if (adType != null) {
			tracking.put("ads.layout_type", adType.name());
		}
		if (placementTag == null) {
			placementTag = "";
		}

		tracking.put("ads.placement", placementTag);

		final BeaconManager beaconManager = BeaconManager.getInstance(this._commContext.getApplicationContext());
		beaconManager.initiateBeaconMessage(this._commContext, type, tracking);
	}

	private ArrayList<Ad> requestAds(String currencyKey, int count) {

		if (StringUtility.isNullOrEmpty(currencyKey)) {
			throw new IllegalArgumentException("'currencyKey' can not be NULL or empty");
		}

		if (count <= 0) {
			throw new IllegalArgumentException("'adCount' must be greater than zero");
		}

		final ArrayList<Ad> ads = new ArrayList<Ad>();

		try {
			// Fetching ads is done synchronously...
			final Operation op;

			try {
				op = AdsServiceProxy.getInstance().getAds(_commContext, count, currencyKey, true);
			} catch (Exception e) {
				throw new CommunicationException(e);
			}

			if (op != null) {
				// A network error recorded in the operation is noted before get() waits for the
				// result.
				this._adFailureNetwork = (this._adFailureNetwork || RequestUtilities.isNetworkException(op.getException()));

				final Result result = op.get();

				// The ads result will also be JSON, so let's build the List
				// of ads from it
				if (result != null) {
					if (result.isSuccessfulResponse()) {
						JSONObject resultObject = result.getResponseJson();

						if ((resultObject != null) && resultObject.has("return")) {
							JSONObject ret = resultObject.getJSONObject("return");
							JSONObject currencyObj = ret.getJSONObject("virtual_currency");
							JSONArray adsArray = ret.getJSONArray("result");

							if ((adsArray != null) && (adsArray.length() > 0)) {
								for (int i = 0; i < adsArray.length(); i++) {
									JSONObject adObject = null;

									try {
										adObject = adsArray.getJSONObject(i);
										// Each ad receives the currency fields of the response, so
										// they are stored with the ad. A malformed ad sends an
										// AD_BAD beacon and is skipped, and the other ads are
										// still kept.
										adObject.put("virtual_currency_type", currencyObj.getString("type"));
										adObject.put("virtual_currency_key", currencyObj.getString("key"));
										adObject.put("virtual_currency_name", currencyObj.getString("name"));

										ads.add(new Ad(adObject, null));
									} catch (Exception adLoadException) {
										HashMap<String, String> tracking = new HashMap<String, String>();
										if ((adObject != null) && adObject.has("inventory_id") && !TextUtils.isEmpty(adObject.getString("inventory_id"))) {
											tracking.put("legacy.tracking.inventory_id", adObject.getString("inventory_id"));
										}
										reportBeacon(BeaconType.AD_BAD, null, null, tracking);
										Logger.e(Area.CONFIG.value(), adLoadException, "Ad load failed");
									}
								}
							}
						}
					} else {
						String errorSubcode = result.getErrorResponseSubcode();
						// Assumes a failed response always has an error subcode.
						if (errorSubcode.equalsIgnoreCase("currency_not_associated")) {
							Logger.e(Area.CONFIG.value(), "The provided currency key (%1$s) is not associated with this application.", currencyKey);
						}
					}
				}
			}
		} catch (InterruptedException ie) {
			try {
				reportBeacon(BeaconType.AD_FETCH_BAD, null, null, new HashMap<String,String>(1));
			} catch (Exception beaconException) {
				Logger.e(Area.CONFIG.value(), beaconException, "Beacon failed");
			}
			throw new CommunicationException(ie);
		} catch (ExecutionException ee) {
			try {
				reportBeacon(BeaconType.AD_FETCH_BAD, null, null, new HashMap<String,String>(1));
			} catch (Exception beaconException) {
				Logger.e(Area.CONFIG.value(), beaconException, "Beacon failed");
			}
			throw new CommunicationException(ee);
		} catch (JSONException e) {
			try {
				reportBeacon(BeaconType.AD_FETCH_BAD, null, null, new HashMap<String,String>(1));
			} catch (Exception beaconException) {
				Logger.e(Area.CONFIG.value(), beaconException, "Beacon failed");
			}
			throw new CommunicationException("AdManager: getAds() failed, recieved bad JSON response", e);
		}

		return ads;
	}

	/**
	 * @param currencyKey
	 * @return the beacon failure code describing why no ad is available
	 */
	private String resolveFailureCode(String currencyKey) {
		String result;

		// resolve if this is a content error
		if (this._adFailureAsset || this._adFailureNetwork || this._adFailureStorage) {
			if (this._adFailureNetwork) {
				if (this._adFailureAsset) {
					result = "could_not_fetch_ad_asset";
				} else {
					result = "could_not_fetch_ad_definition";
				}
			} else if (this._adFailureStorage) {
				result = "could_not_store";
			} else {
				result = "ad_assets_unavailable";
			}
		} else { // resolve if this is a TTL error
			BasicCache cache;
			if ("none".equals(currencyKey)) {
				cache = _nonIncentivizedCache;
			} else {
				cache = _incentivizedCache;
			}

			ArrayList<CacheEntry> caches = cache.getAllCacheEntries();

			if (caches.size() > 0) {
				int expiredCount = 0;
				for (CacheEntry entry : caches) {
					if (entry.hasTtlExpired()) {
						expiredCount++;
					}
				}

				// "ads_expired" is reported only when every cached entry's TTL has run out. An
				// empty cache, or one with live entries that are all shown, gives
				// "ad_definitions_unavailable".
				if (caches.size() != expiredCount) {
					result = "ad_definitions_unavailable";
				} else {
					result = "ads_expired";
				}
			} else {
				result = "ad_definitions_unavailable";
			}
		}

		return result;
	}

	/**
	 * Sets the cache instance based on the userAccessId from AuthManager
	 */
	private void setCacheInstances() {
		// Throws when there is no user access ID. The constructor therefore waits for
		// authentication before calling this method.
		String userAccessId = AuthManager.getInstance().getUserAccessId();
		if (StringUtility.isNullOrEmpty(userAccessId)) {
			throw new IllegalStateException("User access ID cannot be NULL");
		}

		// create a system wide cache for ad images, shared by all user caches.
		// We don't expect to need two different images for the same ad def, so
		// this shouldn't cause
		// any unexpected interactions.
		this._adImageCache = new FileStorage(this._commContext.getApplicationContext(), "ad_images", 2);
		// Ad cache instances are per-user access id
		this._incentivizedCache = new BasicCache(this._commContext.getApplicationContext(), "incentivized_ads", 2, true);
		this._nonIncentivizedCache = new BasicCache(this._commContext.getApplicationContext(), "non_incentivized_ads", 2, true);
		this._triggeredCache = new BasicCache(this._commContext.getApplicationContext(), "triggered_ads", 2, true);

		// ...and make sure to create our Ad / Cache key mapping for easy
		// lookup
		ArrayList<CacheEntry> adCacheEntries;
		Ad ad;

		// reset the map between ad unit id (inventory id) and the cache key
		this._inventoryIdToCacheKey.clear();

		adCacheEntries = this._incentivizedCache.getAllCacheEntries();
		for (CacheEntry entry : adCacheEntries) {
			// Load the ad object directly from the ad
			// cache so that it's in sync
			ad = this.loadAdFromCacheEntry(entry);

			if (ad != null) {
				// Store the relationship between the ad and
				// Its cache key
				this._inventoryIdToCacheKey.put(ad.getAdInventoryId(), ad.getCacheKey());
			}
		}

		adCacheEntries = this._nonIncentivizedCache.getAllCacheEntries();
		for (CacheEntry entry : adCacheEntries) {
			// Load the ad object directly from the ad
			// cache so that it's in sync
			ad = this.loadAdFromCacheEntry(entry);

			if (ad != null) {
				// Store the relationship between the ad and
				// Its cache key
				this._inventoryIdToCacheKey.put(ad.getAdInventoryId(), ad.getCacheKey());
			}
		}

		// Wakes the worker so it checks the new cache instances for expiry.
		this.kickWorker();
	}

	private void startWorker() {
		Logger.i(Area.STORAGE.value(), "AdManager: startWorker()");

		synchronized (this._workerThreadLock) {
			this._workerThreadStopping = false;

			// A Thread object can only be started once, so startWorker() creates a new one only
			// when the reference has been cleared.
			if (this._workerThread == null) {
				this._workerThread = new Thread(new AdManagementRunnable(), "AdManager Worker Thread");
			}

			if (!this._workerThread.isAlive()) {
				this._workerThread.start();
				Logger.i(Area.STORAGE.value(), "AdManager: Thread started");
			} else {
				Logger.v(Area.STORAGE.value(), "AdManager: Thread already running");
			}
		}
	}

	private void stopWorker() {
		Logger.i(Area.STORAGE.value(), "AdManager: stopWorker()");

		synchronized (this._workerThreadLock) {
			if (this._workerThread == null) {
				Logger.v(Area.STORAGE.value(), "AdManager: Thread already stopped");
			} else {
				// Set this flag indicating to the worker thread
				// that we're stopping, give it 2 seconds
				// to respond to the flag...
				this._workerThreadStopping = true;

				kickWorker();

				try {
					// The worker gets 2 seconds to react to the flag, then is interrupted and
					// joined without a time limit.
					this._workerThread.join(2000);
					this._workerThread.interrupt();
					this._workerThread.join();
				} catch (InterruptedException ie) {
					Logger.e(Area.STORAGE.value(), ie, "AdManager: Thread '%1$s' received an interrupt",
							Thread.currentThread().getName());
				} catch (Exception e) {
					Logger.e(Area.STORAGE.value(), e, "AdManager: failed");
				} finally {
					// The reference is cleared even after a failure, so startWorker() creates a
					// new thread.
					this._workerThread = null;
					Logger.i(Area.STORAGE.value(), "AdManager: Thread stopped");
				}
			}
		}
	}

	/*
	 * Downloads the images of each ad that are not cached yet, stores them in
	 * the image cache using the configured (or default) Time-To-Live and trims
	 * that cache to the configured (or default) LRU cap, then stores the ads
	 * in the ad cache. Icon images use the icon settings, all other images the
	 * interstitial settings.
	 */
	private boolean updateAdsCache(List<Ad> ads, String currencyKey, OnAdAvailableListener adAvailableCallbackOnce) {
		// Callers have to filter out empty lists first. fetchAds() only calls this method when ads
		// remain after filtering.
		if ((ads == null) || (ads.size() <= 0)) {
			throw new IllegalArgumentException("'ads' can not be NULL or empty");
		}

		if (StringUtility.isNullOrEmpty(currencyKey)) {
			throw new IllegalArgumentException("'currencyKey' can not be NULL or empty");
		}

		boolean result = false;

		BasicCache cache;
		if ("none".equals(currencyKey)) {
			cache = _nonIncentivizedCache;
		} else {
			cache = _incentivizedCache;
		}

		Operation op;
		int imageWidth;
		int imageHeight;
		String mimeType;
		String imageCacheKey;
		String imageUrl;
		String imageId;
		boolean isIconImage;
		boolean imageStoredSuccessfully;

		for (Ad ad : ads) {
			try {
				// Fill in each ad's image info by cycling through its image
				// cache keys...for each key we'll see if
				// we have a cached image...if no cached image exists, we'll
				// request it, and store it in the image cache. Once all
				// images are accounted for we'll store the ad back in the ad
				// cache
				final List<JSONObject> images = new ArrayList<JSONObject>(2);

				for (String imageCacheKeyForDimension : ad.getImageCacheKeys()) {
					imageUrl = null;
					imageCacheKey = imageCacheKeyForDimension;
					isIconImage = false;

					// Start from the default icon image dimensions
					imageWidth = _iconImageDefaultWidth;
					imageHeight = _iconImageDefaultHeight;
					imageId = null;

					// We need to cycle through the images to find
					// the one that matches the specified
					// cache key, so that we can get the proper
					// type...
					JSONArray imagesJsonArray = ad.getAdJson().getJSONArray("images");
					for (int i = 0; i < imagesJsonArray.length(); i++) {
						if (imageCacheKey.equalsIgnoreCase(imagesJsonArray.getJSONObject(i).getString("cache_key"))) {
							// This is the image who's cache key we have, so
							// it's the one who's type we must check.
							if ("ICON".equalsIgnoreCase(imagesJsonArray.getJSONObject(i).getString("type"))) {
								isIconImage = true;
							}
							
							if (imagesJsonArray.getJSONObject(i).has("image_url") && !imagesJsonArray.getJSONObject(i).isNull("image_url")) {
								imageUrl = imagesJsonArray.getJSONObject(i).getString("image_url");
							} else if (imagesJsonArray.getJSONObject(i).has("id") && !imagesJsonArray.getJSONObject(i).isNull("id")) {
								imageId = imagesJsonArray.getJSONObject(i).getString("id");
								if (isIconImage) {
									// Icon images are requested at most at the
									// default width, scaled down
									// proportionally; smaller images are not
									// upscaled
									int sourceWidth = imagesJsonArray.getJSONObject(i).getInt("width");
									int sourceHeight = imagesJsonArray.getJSONObject(i).getInt("height");
									imageHeight = sourceHeight;

									// Only icons given by an image service ID are scaled. Icons
									// given by a URL keep the default size, and so do non-icon
									// images, which only have to pass the dimension check below.
									if (sourceWidth < _iconImageDefaultWidth) {
										imageWidth = sourceWidth;
									} else {
										imageWidth = _iconImageDefaultWidth;
									}

									if (imageWidth != sourceWidth) {
										// Keeps the aspect ratio when the width is capped. A
										// 200x100 source with a default width of 100 gives a
										// height of (100/200)*100 = 50. The reduced size is
										// written back into the image JSON so the stored ad
										// describes the size that was requested.
										imageHeight = (int) (((float) sourceHeight / ((float) sourceWidth)) * imageWidth);

										imagesJsonArray.getJSONObject(i).put("width", imageWidth);
										imagesJsonArray.getJSONObject(i).put("height", imageHeight);
									}
								}
							}
						}
					}

					// Rejects a zero or negative size, which a source width or height of 0 in the
					// JSON would produce. Throwing here skips the whole ad through the outer
					// catch.
					if ((imageWidth <= 0) || (imageHeight <= 0)) {
						throw new IllegalStateException(String.format(Locale.US,
								"Image found with invalid dimensions [imageCacheKey:%1$s width:%2$d height:%3$d]", imageCacheKey, imageWidth,
								imageHeight));
					}

					// Every image needs either an image service ID or an external URL to be
					// downloaded. The URL wins when both are present.
					if (TextUtils.isEmpty(imageId) && TextUtils.isEmpty(imageUrl)) {
						throw new IllegalStateException(String.format(Locale.US,
								"Image found without ID or URL [imageCacheKey:%1$s]", imageCacheKey));
					}

					// See if we've already got this image cached...if not,
					// download it
					if (this._adImageCache.getCacheEntry(imageCacheKey) == null) {
						if (!TextUtils.isEmpty(imageId)) {
							/*
							 * A Gateway image...
							 */
							Logger.d(Area.COMM.value(), "AdManager: updateAdsCache() requesting image [imageCacheKey:%1$s]", imageCacheKey);

							if (isIconImage) {
								op = ImageServiceProxy.getInstance().getImage(_commContext, imageId, imageWidth, imageHeight, true);
							} else {
								// If the image type is not ICON, let the
								// server use its default image size
								op = ImageServiceProxy.getInstance().getImage(_commContext, imageId, true);
							}
						} else {
							/*
							 * A fully-qualified URL to an external image...
							 */
							Logger.d(Area.COMM.value(), "AdManager: updateAdsCache() requesting image [imageUrl:%1$s]", imageUrl);
							op = ExternalRequestProxy.getInstance().makeRequest(_commContext, imageUrl, Operation.Priority.MEDIUM);
						}

						// A null operation skips only this image, and the ad is still cached
						// without it. The other failures below throw and skip the whole ad.
						if (op != null) {
							// The failure flags are only ever OR-ed during one fetch; fetchAds()
							// resets them before each fetch. resolveFailureCode() reads them.
							this._adFailureNetwork = (this._adFailureNetwork || RequestUtilities.isNetworkException(op.getException()));

							final Result imageResult = op.get();

							if ((imageResult != null) && imageResult.isSuccessfulResponse()) {
								// We've got a successful result, cache
								// it so that we won't have to
								// do another HTTP call

								byte[] imageBytes = imageResult.getResponseBytes();
								if ((imageBytes != null) && (imageBytes.length > 0)) {
									// Get the mime type of the image...
									// We look the content type value
									// and hope that it's image/png or
									// image/jpeg...
									String imageExtension = null;
									// Only PNG and JPEG Content-Type values are accepted. The
									// first header that matches decides the extension, and
									// anything else throws below.
									if (imageResult.getHeaders() != null) {
										List<String> contentTypeHeaders = imageResult.getHeaders().get("Content-Type");
										if (contentTypeHeaders != null) {
											for (String contentTypeHeader : contentTypeHeaders) {
												if (contentTypeHeader.toLowerCase(Locale.US).contains("image/png")) {
													imageExtension = ".png";
													break;
												} else if (contentTypeHeader.toLowerCase(Locale.US).contains("image/jpeg")
														|| contentTypeHeader.toLowerCase(Locale.US).contains("image/jpg")) {
													imageExtension = ".jpeg";
													break;
												}
											}
										}
									}

									if (StringUtility.isNullOrEmpty(imageExtension)) {
										throw new IllegalStateException(String.format(Locale.US,
												"Unsupported image type returned for image cache key '%1$s' [must be PNG or JPEG]", imageCacheKey));
									} else {
										String filename = String.format("%1$s%2$s", imageCacheKey, imageExtension);
										imageStoredSuccessfully = false;
										try {
											// Try and store the image in the
											// cache and then
											// start managing the LRU for the cache
											final int ttl;
											final int lru;
											if (isIconImage) {
												// The configured TTL is in seconds and is turned
												// into milliseconds here. The default of 7*24*60*60
												// = 604,800 s becomes 604,800,000 ms.
												ttl = (GetJarConfig.getInstance(this._commContext, true).getIntegerValue(
														"ads.asset.icon.cache.ttl", _DefaultAdIconImageTTL, Scope.CLIENT) * 1000);
												lru = GetJarConfig.getInstance(this._commContext, true).getIntegerValue(
														"ads.asset.icon.cache.lru_cap", _DefaultAdIconImageLRU, Scope.CLIENT);
											} else {
												ttl = (GetJarConfig.getInstance(this._commContext, true).getIntegerValue(
														"ads.asset.interstitial.cache.ttl", _DefaultAdInterstitialImageTTL, Scope.CLIENT) * 1000);
												lru = GetJarConfig.getInstance(this._commContext, true).getIntegerValue(
														"ads.asset.interstitial.cache.lru_cap", _DefaultAdInterstitialImageLRU, Scope.CLIENT);
											}

											// The LRU cap is never lower than the ad count from
											// "ads.cache.ad_count", which defaults to 1. For
											// example, ad_count 10 with lru_cap 8 trims to 10
											// entries.
											final int currentAdCacheMaxCount = Math.max(
													GetJarConfig.getInstance(this._commContext, true).getIntegerValue("ads.cache.ad_count", 1,
															Scope.CLIENT), lru);

											// For the TTL of the image, use
											// whichever is greater: the
											// configured image TTL or the
											// cache TTL of the ad itself
											final long imageTtl = Math.max(ad.getCacheTTL(), ttl);

											imageStoredSuccessfully = this._adImageCache.updateCache(imageCacheKey, filename, imageResult.getResponseBytes(),
													Long.valueOf(imageTtl), null, null);
											// Trimming runs after every stored image and applies
											// to the whole shared image cache, not only to this
											// ad's images.
											this._adImageCache.trimLruEntries(currentAdCacheMaxCount);
										} finally {
											// Set in finally so that a storage failure is recorded
											// even if updateCache() or the trim throws.
											this._adFailureStorage = (this._adFailureStorage || !imageStoredSuccessfully);
										}
									}
								} else {
									throw new IllegalStateException(String.format(Locale.US,
											"Failed to get image data for image cache key '%1$s'", imageCacheKey));
								}
							} else {
								throw new IllegalStateException(String.format(Locale.US,
										"Failed to get image for image cache key '%1$s'", imageCacheKey));
							}
						} else {
							Logger.e(Area.COMM.value(),
									"AdManager: updateAdsCache() image service request failed for image cache key '%1$s', skipping image",
									imageCacheKey);
							continue;
						}
					}

					// Store off the url for this image cache key...
					imagesJsonArray = ad.getAdJson().getJSONArray("images");
					for (int i = 0; i < imagesJsonArray.length(); i++) {
						if (imageCacheKey.equalsIgnoreCase(imagesJsonArray.getJSONObject(i).getString("cache_key"))) {
							// This is the image who's cache key we have, so
							// store the cached location with it.
							CacheEntry cacheImage = this._adImageCache.getCacheEntry(imageCacheKey);
							// Assumes the image entry exists. An image skipped above with continue
							// never reaches this loop, so this lookup only runs for cached images.
							imagesJsonArray.getJSONObject(i).putOpt("url", cacheImage.getValue());
							images.add(imagesJsonArray.getJSONObject(i));
						}
					}
				}

				// Set the Ad's images to the image JSON objects, which now
				// contain the cached image locations
				ad.setImages(images);
			} catch (Exception e) {
				Logger.e(Area.COMM.value(), e, "AdManager: updateAdsCache() failed to get an image for ad %1$s, skipping ad", ad.getCacheKey());
				this._adFailureAsset = true;
				
				// Report bad ad
				try {
					HashMap<String,String> tracking = Utility.jsonArrayStringToMap(ad.getTrackingMetadata());
					
					String failureCause = resolveFailureCode(currencyKey);
					tracking.put("ad.failure_code", failureCause);
					reportBeacon(BeaconType.AD_FETCH_BAD, ad.getType(), ad.getAdPlacementTag(), tracking);
				} catch (Exception beaconException) {
					Logger.e(Area.CONFIG.value(), beaconException, "Beacon failed");
				}
				continue;
			}

			// Now, update the cache...
			imageStoredSuccessfully = false;
			try {
				// The ad is stored under its own cache key with its own TTL, in the incentivized
				// or non-incentivized cache chosen by currencyKey.
				imageStoredSuccessfully = cache.updateCache(ad.getCacheKey(), ad.getAdJson().toString(), Long.valueOf(ad.getCacheTTL()), null,
						null);
				// If the ad could not be stored, report could_not_store
				if(!imageStoredSuccessfully) {
					HashMap<String,String> tracking = Utility.jsonArrayStringToMap(ad.getTrackingMetadata());
					tracking.put("ad.failure_code","could_not_store");
					reportBeacon(BeaconType.AD_FETCH_BAD, ad.getType(), ad.getAdPlacementTag(), tracking);
				}
			} catch (Exception e) {
				Logger.e(Area.CONFIG.value(), e, "Failure");
			} finally {
				this._adFailureStorage = (this._adFailureStorage || !imageStoredSuccessfully);
			}

			// The inventory ID is mapped even when storing failed. Later lookups then log that no
			// cache entry was found.
			this._inventoryIdToCacheKey.put(ad.getAdInventoryId(), ad.getCacheKey());

			// The listener fires at most once for each updateAdsCache() call, on the first ad that
			// makes isAdAvailable() true. The return value tells fetchAds() that this already
			// happened.
			if ((adAvailableCallbackOnce != null) && !result) {
				try {
					boolean isAvailable = this.isAdAvailable(currencyKey);
					if (isAvailable) {
						// Contract for the OnAdAvailableListener is that it will be called
						// once and only once (per operation) when an ad becomes
						// available...not for every ad that
						// becomes available, not more than
						// once...
						Logger.v(Area.COMM.value(), "AdManager: updateAdsCache() making OnAdAvailableListener.onAdAvailable(%1$s) callback",
								isAvailable);
						adAvailableCallbackOnce.onAdAvailable(isAvailable);
						result = true;
					}
				} catch (Exception e) {
					// Don't let a faulty client code hurt us, just
					// log and move one!
					Logger.e(Area.COMM.value(), e, "AdManager: updateAdsCache() OnAdAvailableListener.onAdAvailable() failed");
				} 
			}
		}

		// Notify the worker thread of new capacity in the cache so that it can
		// manage the TTL of this new ad
		this.kickWorker();

		return result;
	}

	/**
	 * Fetches ads for the given currency key in the background, unless an ad is already available.
	 * 
	 * @param currencyKey
	 *            The virtual currency key to fetch ads for ("none" for non-incentivized ads).
	 * @return A Future that yields 'true' if an ad is available once the fetch has finished.
	 */
	public Future<Boolean> fetchAds(final String currencyKey) {
		return fetchAds(currencyKey, null);
	}

	/**
	 * Fetches ads for the given currency key in the background, unless an ad is already available, and reports the outcome to a callback.
	 * 
	 * @param currencyKey
	 *            The virtual currency key to fetch ads for ("none" for non-incentivized ads).
	 * @param adAvailableCallbackOnce
	 *            A listener that is called once, either as soon as a fetched ad is available or when the fetch has finished.
	 * @return A Future that yields 'true' if an ad is available once the fetch has finished.
	 */
	public Future<Boolean> fetchAds(final String currencyKey, final OnAdAvailableListener adAvailableCallbackOnce) {
		if (StringUtility.isNullOrEmpty(currencyKey)) {
			throw new IllegalArgumentException("'currencyKey' can not be NULL or empty");
		}

		// All fetches run one at a time on a single shared thread, so the failure flags and
		// updateAdsCache() are never used by two fetches at once.
		return _ExecutorServiceAdsWork.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Logger.v(Area.COMM.value(), "AdManager: fetchAds() call() START");
				boolean adCacheChanged = false;
				
				try {
					// Nothing is requested while an unshown, unexpired ad is cached. The Future
					// and the listener still report availability.
					if (!AdManager.this.isAdAvailable(currencyKey)) {
						ArrayList<Ad> ads;
						// Resets the failure flags for this fetch. This is only consistent because
						// the single-thread executor runs one fetch at a time.
						AdManager.this._adFailureAsset = false;
						AdManager.this._adFailureNetwork = false;
						AdManager.this._adFailureStorage = false;
						int currentRequestCount = 0; // Current request
														// iteration
														// count
						int adCount = GetJarConfig.getInstance(_commContext, true).getIntegerValue("ads.cache.ad_count", 1, Scope.CLIENT); // starting
																																				// count
																																				// of
																																				// items
																																				// to
																																				// request
						int maxRequestCount = GetJarConfig.getInstance(_commContext, true).getIntegerValue("ads.cache.filtering.max_request_count",
								3, Scope.CLIENT); // max
																													// number
																													// of
																													// requests
																													// to
																													// try
																													// and
																													// get
																													// valid,
																													// unfiltered
																													// results
						int stepUpDelta = GetJarConfig.getInstance(_commContext, true)
								.getIntegerValue("ads.cache.filtering.step_up_delta", 1, Scope.CLIENT); // how
																																// much
																																// to
																																// ask
																																// for
																																// more
																																// on
																																// each
																																// incremental
																																// request

						while (currentRequestCount < maxRequestCount) {
							// request ads from the server
							ads = requestAds(currencyKey, adCount);
							Logger.d(Area.COMM.value(), "AdManager: fetchAds() call() recieved %1$d ads for currency key %2$s [requestCount:%3$d]",
									ads.size(), currencyKey, currentRequestCount + 1);

							// An empty server answer ends the loop at once, so no larger request
							// is made.
							if (ads.size() <= 0) {
								// the server returned no ads, requesting again is not going to help
								Logger.d(Area.COMM.value(), "AdManager: fetchAds() call() the server has no ads for us, giving up");
								break;
							}

							// filter the results against the installed packages
							filterAds(ads);
							Logger.d(Area.COMM.value(), "AdManager: fetchAds() call() %1$d ads left after filtering", ads.size());
							// if we got remaining ads after filtering out the ones for apps that are already installed
							// try to actually cache the ads and their images
							if (ads.size() > 0) {
								// cache the results from this batch of ads
								synchronized (_AdCacheLock) {
									adCacheChanged = AdManager.this.updateAdsCache(ads, currencyKey, adAvailableCallbackOnce);
								}
								Logger.d(Area.COMM.value(), "AdManager: fetchAds() call() cached %1$d ads for currency key %2$s", ads.size(),
										currencyKey);
								// Stops after the first batch that still has ads after filtering,
								// even if none of them could be cached.
								break;
							}

							// if we got here, we have not found ads to cache
							adCount += stepUpDelta; // update the ad count to get more ads
							currentRequestCount = currentRequestCount + 1; // update the iteration count
						}
					}
				} catch (Exception ade) {
					Logger.e(Area.COMM.value(), ade, "AdManager: fetchAds() call() failed");
				} finally {
					try {
						// callback if provided and ad cache hasn't been changed so far
						if ((adAvailableCallbackOnce != null) && !adCacheChanged) {
							boolean isAvailable = AdManager.this.isAdAvailable(currencyKey);
							Logger.v(Area.COMM.value(), "AdManager: fetchAds() call() making OnAdAvailableListener.onAdAvailable(%1$s) callback",
									isAvailable);
							adAvailableCallbackOnce.onAdAvailable(isAvailable);
						}
					} catch (Exception onAdAvailableException) {
						// Don't let a faulty client code hurt us, just log and
						// move one!
						Logger.e(Area.COMM.value(), onAdAvailableException, "AdManager: fetchAds() call() OnAdAvailableListener.onAdAvailable() failed");
					}

					Logger.v(Area.COMM.value(), "AdManager: fetchAds() call() FINISH");
				}

				return AdManager.this.isAdAvailable(currencyKey);
			}
		});
	}

	public List<String> getActiveUsageAreas(CommContext context) {
		List<String> list = new ArrayList<String>();
		// The directive lists areas separated by "|". Blank entries and duplicates are skipped,
		// and the original order is kept.
		for (String string : GetJarConfig.getInstance(context, true).getDirectiveValue("interstitial_scope.usage.request.send.areas", Scope.CLIENT).split("\\|")) {
			if (string != null && string.trim().length()>0 && !list.contains(string)) {
				list.add(string);
			}
		}
		
		return list;
	}

	/**
	 * Returns the next ad that may be shown. The state will be {@link Ad.State#SHOWN SHOWN} after this call returns.
	 * 
	 * @param placementTag
	 *            A tag used to identify how and where this ad is utilized in the host app.
	 * @param currencyKey
	 *            The virtual currency key of the ad ("none" for non-incentivized ads).
	 * @param onAdExpiredCallback
	 *            A listener that is called when the returned {@link com.beltetor.sdk.data.cache.Ad Ad} expires.
	 * @return the next available ad that has not been shown, or null if no ads are available.
	 */
	public Ad getAd(String placementTag, String currencyKey, OnAdExpiredListener onAdExpiredCallback) {

		if (StringUtility.isNullOrEmpty(currencyKey)) {
			throw new IllegalArgumentException("'currencyKey' can not be NULL or empty");
		}

		// The whole search-and-mark step is serialized, so two callers cannot both get the same
		// unshown ad.
		synchronized (_GetAdLock) {
			Ad ad = null;

			ad = this.getAdInternal(currencyKey, null);

			if (ad != null) {
				// The state is stored as SHOWN before the ad is returned, so later searches skip
				// it.
				this.updateAd(ad.getAdInventoryId(), Ad.State.SHOWN, placementTag);
				ad.setState(Ad.State.SHOWN);
				ad.setPlacementTag(placementTag);

				// When "ads.cache.prepare_on_get" is on, the next fetch starts in the background
				// right away.
				if (GetJarConfig.getInstance(_commContext, true).getBooleanValue("ads.cache.prepare_on_get", false, Scope.CLIENT)) {
					this.fetchAds(currencyKey);
				}

				if (onAdExpiredCallback != null) {
					_InventoryIdToAdExpiredCallback.put(ad.getAdInventoryId(), onAdExpiredCallback);
					Logger.v(Area.STORAGE.value(), "AdManager: getAd() callback registered [inventoryId:%1$s]", ad.getAdInventoryId());
				}
			} else {
				// an ad was not found, send a beacon for not shown
				HashMap<String,String> trackingMap = new HashMap<String,String>(2);
				// When no ad is found, the failure code from the last fetch or from the cache's
				// TTL state is sent as an AD_NOT_SHOWN beacon.
				String failureCause = resolveFailureCode(currencyKey);
				trackingMap.put("ad.show_failure_code", failureCause);
				reportBeacon(BeaconType.AD_NOT_SHOWN, null, placementTag, trackingMap);
			}

			return ad;
		}
	}

	/**
	 * Returns a specific {@link Ad Ad} from the Ad cache, if available. This ad will not be marked SHOWN automatically.
	 * 
	 * @param inventoryId
	 *            Ad Inventory ID to retrieve
	 * @return a specific ad from the ad cache
	 */
	public Ad getSpecificAd(String inventoryId) {
		Ad result = null;

		if (StringUtility.isNullOrEmpty(inventoryId)) {
			throw new IllegalArgumentException("'inventoryId' can not be NULL or empty");
		}

		String cacheKey = _inventoryIdToCacheKey.get(inventoryId);

		if (StringUtility.isNullOrEmpty(cacheKey)) {
			Logger.d(Area.STORAGE.value(), "AdManager: getSpecificAd() No cache key found for inventory ID %1$s", inventoryId);
		} else {
			// Now that we've got the cacheKey for that
			// inventoryId, let's just get the cache entry
			// for the eventual return...we may have an entry
			// in the non-incentivized or incentivized caches
			// so ensure that a cache entry is found and
			// it contains a value...
			CacheEntry cacheEntry = this._incentivizedCache.getCacheEntry(cacheKey);
			if ((cacheEntry == null) || StringUtility.isNullOrEmpty(cacheEntry.getValue())) {
				cacheEntry = this._nonIncentivizedCache.getCacheEntry(cacheKey);
				if ((cacheEntry == null) || StringUtility.isNullOrEmpty(cacheEntry.getValue())) {
					Logger.d(Area.STORAGE.value(), "AdManager: getSpecificAd() No cache entry found for cache key %1$s", cacheKey);
					return result;
				}
			}

			result = this.loadAdFromCacheEntry(cacheEntry);
		}

		return result;
	}

	/**
	 * Get a triggered ad from the cache based on package name
	 * 
	 * @param packageNameTrigger
	 *            String representing the package that fired the trigger
	 * @return An Ad object represented in this cache entry
	 */
	public Ad getTriggeredAd(String packageNameTrigger) {
		if (StringUtility.isNullOrEmpty(packageNameTrigger)) {
			throw new IllegalArgumentException("'packageName' can not be NULL or empty");
		}

		Ad ad = null;
		CacheEntry cacheEntry = _triggeredCache.getCacheEntry(packageNameTrigger);

		if (cacheEntry != null) {
			ad = this.loadAdFromCacheEntry(cacheEntry);
		}

		return ad;
	}

	/**
	 * Checks if an ad is available, based on whether the ad was shown.
	 * 
	 * @param currencyKey
	 *            The virtual currency key of the ad ("none" for non-incentivized ads).
	 * @return true if a cached, unexpired ad exists that was not SHOWN
	 */
	public boolean isAdAvailable(String currencyKey) {
		return (this.getAdInternal(currencyKey, null) != null);
	}

	/**
	 * Checks if an ad with the given image type is available, based on whether the ad was shown.
	 * 
	 * @param currencyKey
	 *            The virtual currency key of the ad ("none" for non-incentivized ads).
	 * @param requiredImageType
	 *            An image type the ad must have, or null or empty for any.
	 * @return true if a cached, unexpired ad exists that was not SHOWN
	 */
	public boolean isAdAvailable(String currencyKey, String requiredImageType) {
		return (this.getAdInternal(currencyKey, requiredImageType) != null);
	}
	
	/**
	 * Remove the specified triggered ad from the cache.
	 * 
	 * @param packageNameKey
	 */
	public void removeTriggeredAd(String packageNameKey) {
		if (StringUtility.isNullOrEmpty(packageNameKey)) {
			throw new IllegalArgumentException("'packageName' can not be NULL or empty");
		}

		_triggeredCache.removeCacheEntry(packageNameKey);
	}

	/**
	 * Update the state of an ad to a new value. Set the state of an ad to {@link Ad.State#CANCELLED CANCELLED} when the user decides not to take
	 * the offer.
	 * 
	 * @param inventoryId
	 *            Specific Ad Inventory ID to update
	 * @param newState
	 *            The new state of an ad in response to a user action
	 * @param adType
	 *            The ad type to match against for trigger cache storage
	 * @param placementTag
	 *            A tag used to identify how and where this ad is utilized in the host app.
	 */
	public void updateAd(String inventoryId, Ad.State newState, AdType adType, String placementTag) {
		if (StringUtility.isNullOrEmpty(inventoryId)) {
			throw new IllegalArgumentException("'inventoryId' can not be NULL or empty");
		}

		if (newState == null) {
			throw new IllegalArgumentException("'newState' can not be NULL");
		}

		String cacheKey = _inventoryIdToCacheKey.get(inventoryId);

		if (StringUtility.isNullOrEmpty(cacheKey)) {
			Logger.e(Area.STORAGE.value(), "AdManager: updateAdState() No cache key found for inventory ID %1$s", inventoryId);
		} else {			
			// Update the entry for this cache key in the incentivized
			// and in the non-incentivized cache...
			Ad ad = null;
			// An entry in either cache is updated, and its placement tag changes only when one is
			// given.
			CacheEntry entry = _incentivizedCache.getCacheEntry(cacheKey);
			if (entry != null) {
				Ad cachedAd = this.loadAdFromCacheEntry(entry);
				if (cachedAd != null) {
					cachedAd.setState(newState);

					if (placementTag != null) {
						cachedAd.setPlacementTag(placementTag);
					}
					
					// Update the cache with the modified ad
					_incentivizedCache.updateCache(cachedAd.getCacheKey(), cachedAd.getAdJson().toString(),Long.valueOf(cachedAd.getCacheTTL()), null, null);

					// ad is only set when the stored inventory ID matches, ignoring case, so a
					// stale mapping does not move another ad.
					if (inventoryId.equalsIgnoreCase(cachedAd.getAdInventoryId())) {
						ad = cachedAd;
					}
				}
			} 

			entry = _nonIncentivizedCache.getCacheEntry(cacheKey);
			if (entry != null) {
				Ad cachedAd = this.loadAdFromCacheEntry(entry);
				
				if (cachedAd != null) {
					cachedAd.setState(newState);

					if (placementTag != null) {
						cachedAd.setPlacementTag(placementTag);
					}
					
					// Update the cache with the modified ad
					_nonIncentivizedCache.updateCache(cachedAd.getCacheKey(), cachedAd.getAdJson().toString(),Long.valueOf(cachedAd.getCacheTTL()), null, null);
					
					if (inventoryId.equalsIgnoreCase(cachedAd.getAdInventoryId())) {
						ad = cachedAd;
					}
				}
			} 


			// Add to triggered ads cache if in the right state
			if (Ad.State.TRIGGERED.equals(newState)) {
				// Remove from normal caches first
				this.removeAd(inventoryId, true);
				
				if (ad != null) {
					ad.setType(adType);
					// Triggered ads are stored under their package name
					String packageName = ad.getPackageName();

					if (TextUtils.isEmpty(packageName)) {
						Logger.e(Area.STORAGE.value(), "AdManager: updateAdState() failed to get package name for ad [inventoryId:%1$s]", inventoryId);
					} else {
						_triggeredCache.updateCache(packageName, ad.getAdJson().toString(),Long.valueOf(ad.getCacheTTL()), null, null);
						// Keeps at most 10 triggered ads.
						_triggeredCache.trimLruEntries(10);
					}
				}
			}else if(Ad.State.CANCELLED.equals(newState)) {
				// Cancelled ads are deleted right away instead of waiting to expire.
				this.removeAd(inventoryId, true);
			}
		}
	}
	
	/**
	 * Update the state of an ad to a new value. Set the state of an ad to {@link Ad.State#CANCELLED CANCELLED} when the user decides not to take the
	 * offer.
	 * 
	 * @param inventoryId
	 *            Specific Ad Inventory ID to update
	 * @param newState
	 *            The new state of an ad in response to a user action
	 * @param placementTag
	 *            A tag used to identify how and where this ad is utilized in the host app.
	 */
	public void updateAd(String inventoryId, Ad.State newState, String placementTag) {
		updateAd(inventoryId, newState, null, placementTag);
	}
	
	/**
	 * Update the state of an ad to a new value. Set the state of an ad to {@link Ad.State#CANCELLED CANCELLED} when the user decides not to take
	 * the offer.
	 * 
	 * @param inventoryId
	 *            Specific Ad Inventory ID to update
	 * @param newState
	 *            The new state of an ad in response to a user action
	 * @param adType
	 *            The ad type to match against for trigger cache storage
	 */
	public void updateAdState(String inventoryId, Ad.State newState, AdType adType) {
		updateAd(inventoryId, newState, adType, null);
	}

	/*
	 * Background worker thread that handles the expiration of old ads and
	 * images.
	 */
	private class AdManagementRunnable implements Runnable {

		@Override
		public void run() {
			Logger.i(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Worker Thread started");

			ArrayList<CacheEntry> adCacheEntries;
			ArrayList<CacheEntry> imageCacheEntries;
			CacheEntry imageCacheEntry;
			long deadline;
			Ad ad;
			String imageCacheKey;
			long sleepUntil;
			

			while (!_workerThreadStopping) {
				try {
					// Checked again here because stopWorker() can set the flag after the loop
					// condition was tested.
					if (_workerThreadStopping) {
						break;
					}

					sleepUntil = Long.MAX_VALUE;
					// Holds the same lock that fetchAds() holds around updateAdsCache(), so a
					// cleanup pass never runs while new ads and images are being written.
					synchronized (_AdCacheLock) {
						/*
						 * Clean up expired ads and set the sleep time to the
						 * time left until the next ad expires
						 */
						final ArrayList<String> liveImageCacheKeys = new ArrayList<String>();
						adCacheEntries = _incentivizedCache.getAllCacheEntries();
						adCacheEntries.addAll(_nonIncentivizedCache.getAllCacheEntries());

						final List<String> liveInventoryIds = new ArrayList<String>(adCacheEntries.size());
						for (CacheEntry entry : adCacheEntries) {
							// load each ad to check its state and expiry
							ad = loadAdFromCacheEntry(entry);

							// loadAdFromCacheEntry() returns null for a bad entry, so this call
							// throws. The outer catch then logs the error and sleeps 5 seconds
							// before the next pass.
							liveInventoryIds.add(ad.getAdInventoryId());
							Logger.v(Area.STORAGE.value(), "AdManager: AdManagementRunnable: cachedInventoryIds.add(%1$s)", ad.getAdInventoryId());

							// Milliseconds left before this ad expires, taken from the entry's
							// creation time plus its TTL. For example, created at 1,000,000 with a
							// TTL of 60,000 and checked at 1,050,000 gives 10,000 ms left.
							deadline = (entry.getCreateTimestamp() + entry.getTtl()) - System.currentTimeMillis();

							if (deadline <= 0) {
								// The expiry callback runs before removeAd(), while the ad's data
								// is still loaded.
								makeAdExpiredCallbackAndUnregister(ad);
								
								// beacon to signal how the ad died
								try {
									// Triggered and cancelled ads send no expiry beacon. Shown ads
									// report AD_EXPIRED_NOT_TRIGGERED and all others report
									// AD_EXPIRED_NOT_SHOWN.
									if (!(Ad.State.TRIGGERED.equals(ad.getState()) || Ad.State.CANCELLED.equals(ad.getState()))) {
										// we only care about ads that died in the cold. cancelled and triggered died in a hot fire.
										HashMap<String, String> tracking = Utility.jsonArrayStringToMap(ad.getTrackingMetadata());
										BeaconType beaconType;
										if (Ad.State.SHOWN.equals(ad.getState())) {
											beaconType = BeaconType.AD_EXPIRED_NOT_TRIGGERED;
										} else {
											beaconType = BeaconType.AD_EXPIRED_NOT_SHOWN;
										}
										
										reportBeacon(beaconType, ad.getType(), ad.getAdPlacementTag(), tracking);
									}
								} catch (Exception e) {
									Logger.e(Area.UI.value(), e, "InterstitialAdsSubActivity: onBackPressed() failed");
								}
								
								// allowKick is false so that the worker does not notify its own
								// wait handle while it is in the middle of a cleanup pass.
								removeAd(ad.getAdInventoryId(), false);

								Logger.v(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Expired ad removed [inventoryId:%1$s]",
										ad.getAdInventoryId());
							} else {
								if (sleepUntil >= deadline) {
									sleepUntil = deadline;
								}

								liveImageCacheKeys.addAll(ad.getImageCacheKeys());
							}
						}

						// Drops callbacks whose ad is no longer in either cache, for example one
						// removed by removeAd() through updateAd(). Removing keys while iterating
						// is allowed because the map is a ConcurrentHashMap.
						for (String inventoryId : _InventoryIdToAdExpiredCallback.keySet()) {
							if (!liveInventoryIds.contains(inventoryId)) {
								_InventoryIdToAdExpiredCallback.remove(inventoryId);
								Logger.v(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Expired ad callback removed [inventoryId:%1$s]",
										inventoryId);
							}
						}

						/*
						 * Clean up expired images on disk and shorten the
						 * sleep time to the next image expiry
						 */
						imageCacheEntries = _adImageCache.getAllCacheEntries();

						for (int i = 0; i < imageCacheEntries.size(); i++) {
							imageCacheEntry = imageCacheEntries.get(i);
							deadline = (imageCacheEntry.getCreateTimestamp() + imageCacheEntry.getTtl()) - System.currentTimeMillis();

							if (deadline <= 0) {
								imageCacheKey = imageCacheEntry.getName();

								// An expired image is kept on disk while a live ad still refers to
								// it. liveImageCacheKeys is only complete here because the ad loop
								// above fills it first.
								if (!liveImageCacheKeys.contains(imageCacheKey)) {
									_adImageCache.removeCacheEntry(imageCacheKey);
								}
							} else {
								if (sleepUntil >= deadline) {
									sleepUntil = deadline;
								}
							}
						}
					}

					/*
					 * The worker thread can be woken up any time the cache
					 * is updated with a new ad...
					 */
					synchronized (_adManagementWaitHandle) {
						Logger.v(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Worker Thread is waiting to be notified [sleepTime:%1$d]",
								sleepUntil);

						// wait(sleepUntil) takes milliseconds; when no ad or image is cached,
						// sleepUntil stays Long.MAX_VALUE, so the thread sleeps until kickWorker()
						// notifies it. A deadline of 0 never reaches here, because deadline <= 0
						// takes the expiry branch instead of lowering sleepUntil.
						_adManagementWaitHandle.wait(sleepUntil);

						Logger.v(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Worker Thread is awake");
					}

					// stopWorker() sets the flag and then notifies the wait handle, so the thread
					// leaves right after waking instead of running another pass.
					if (_workerThreadStopping) {
						break;
					}
				} catch (Exception workerException) {
					Logger.e(Area.STORAGE.value(), workerException, "AdManager: AdManagementRunnable: failure");

					// Backs off after a failed pass so that a cache entry that keeps failing does
					// not make the loop spin.
					try {
						// Wait a while, and try again...
						Thread.sleep(5000);
					} catch (Exception e) {
						// Nothing to do here but sleep...
					}
				}
			}

			Logger.i(Area.STORAGE.value(), "AdManager: AdManagementRunnable: Worker Thread exited");
		}
	}
}
