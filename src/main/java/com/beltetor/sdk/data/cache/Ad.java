package com.beltetor.sdk.data.cache;

import android.text.TextUtils;

import com.beltetor.sdk.GetjarException;
import com.beltetor.sdk.logging.Area;
import com.beltetor.sdk.logging.Logger;
import com.beltetor.sdk.utilities.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad cache entry
 */
public class Ad extends com.beltetor.sdk.Ad {
	/**
	 * AdState - stored by name in the ad JSON.
	 */
	public static enum State {
		/**
		 * States are persisted by name(), so renaming or removing a constant makes previously
		 * stored ad JSON fail in valueOf when it is read back.
		 */
		FETCHED, SHOWN, TRIGGERED, CANCELLED;

		/**
		 * Use this method to determine whether or not this ad has been shown to
		 * the user in any fashion.
		 * 
		 */
		public boolean wasShown() {
			boolean result = false;

			// values()[ordinal()] is always this constant itself.
			State thisState = State.values()[this.ordinal()];
			switch (thisState) {
			case SHOWN:
			case TRIGGERED:
			case CANCELLED:
				result = true;
				break;
			default:
				result = false;
				break;
			}

			return result;
		}
	}

	public static final String PLACEMENT_JSON_KEY = "ad_placement_tag";
	public static final String STATE_JSON_KEY = "ad_state";
	private static final String TYPE_JSON_KEY = "ad_type";
	private final JSONObject _adJson;
	private final List<String> _imageCacheKeys;
	private final String _cacheKey;
	private final String _trackingMetadata;
	private final String _productMarketplaceApplicationId;
	private final String _downloadUrl;
	private final String _appMetadata;
	private State _state = null;
	private AdManager.AdType _type = null;
	private final String _pingBackUrl;
	private final String _virtualCurrencyType;
	private String _packageName = null;

	/**
	 * Creates an instance of Ad using the data in adJson for internal
	 * properties
	 * 
	 * @param adJson
	 *            Raw Ad JSON to populate the ad with
	 * @param cacheEntry
	 *            CacheEntry that the ad is being read from
	 */
	public Ad(JSONObject adJson, CacheEntry cacheEntry) {
		// The superclass receives adJson before the null check below runs, so a null adJson
		// reaches the superclass constructor first.
		super(adJson, cacheEntry);

		try {
			if (adJson == null) {
				throw new IllegalArgumentException("'adJson' can not be NULL");
			}

			if (!adJson.has("cache_key")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'cache_key'");
			}

			if (!adJson.has("inventory_id")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'inventory_id'");
			}

			if (!adJson.has("images")) {
				throw new IllegalStateException(
						"'adJson' does not contain a mapping for 'images'");
			}

			// getJSONArray throws JSONException when "images" is not an array. An empty array is
			// rejected separately below, so every ad has at least one image cache key.
			JSONArray adImagesJson = adJson.getJSONArray("images");
			if (adImagesJson.length() <= 0) {
				throw new IllegalStateException(
						"'adJson' does not contain any 'images'");
			}

			if (!adJson.has("tracking_metadata")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'tracking_metadata'");
			}

			if (!adJson.has("product")) {
				throw new IllegalStateException(
						"'adJson' does not contain a mapping for 'product'");
			}

			JSONObject productJson = adJson.getJSONObject("product");
			if (!productJson.has("marketplace_application_id")) {
				throw new IllegalStateException(
						"'adJson.product' does not contain a mapping for 'marketplace_application_id'");
			}

			if (!productJson.has("description")) {
				throw new IllegalStateException(
						"'adJson.product' does not contain a mapping for 'description'");
			}

			if (!adJson.has("download_url")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'download_url'");
			}

			if (!adJson.has("app_metadata")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'app_metadata'");
			}

			if (!adJson.has("virtual_currency_type")) {
				throw new IllegalStateException(
						"'adJson' does not contain 'virtual_currency_type'");
			}

			List<String> imageCacheKeys = new ArrayList<String>(2);
			// Each image must carry its own cache_key. One image without it rejects the whole ad.
			for (int i = 0; i < adImagesJson.length(); i++) {
				if (!adImagesJson.getJSONObject(i).has("cache_key")) {
					throw new IllegalStateException(
							"'adJson' image found with no 'cache_key'");
				}

				imageCacheKeys.add(adImagesJson.getJSONObject(i).getString(
						"cache_key"));
			}

			this._adJson = adJson;
			this._cacheKey = adJson.getString("cache_key");
			// The list is wrapped as unmodifiable, so callers of getImageCacheKeys cannot change
			// the ad's image keys.
			this._imageCacheKeys = Collections.unmodifiableList(imageCacheKeys);
			this._trackingMetadata = adJson.getString("tracking_metadata");
			this._productMarketplaceApplicationId = productJson
					.getString("marketplace_application_id");
			this._downloadUrl = adJson.getString("download_url");
			this._appMetadata = adJson.getString("app_metadata");

			// A key that is present but set to JSON null is treated like a missing key. Without
			// the isNull check, getString would not yield a null pingback URL.
			if (adJson.has("external_impression_url")
					&& !adJson.isNull("external_impression_url")) {
				this._pingBackUrl = adJson.getString("external_impression_url");
			} else {
				this._pingBackUrl = null;
			}

			// An ad read for the first time has no stored state. FETCHED is written into the JSON
			// itself, not only the field, so the state persists with the JSON and the lookup on
			// the next line always finds a key.
			if (!adJson.has(STATE_JSON_KEY)) {
				adJson.put(STATE_JSON_KEY, State.FETCHED.name());
			}

			// valueOf throws IllegalArgumentException for a stored name that matches no State.
			// That exception is not a JSONException, so the catch below does not wrap it.
			this._state = State.valueOf(adJson.getString(STATE_JSON_KEY));
			this._virtualCurrencyType = adJson
					.getString("virtual_currency_type");

			if (adJson.has(TYPE_JSON_KEY)) {
				this._type = AdManager.AdType.valueOf(adJson.getString(TYPE_JSON_KEY));
			}
		} catch (JSONException jsonEx) {
			throw new GetjarException(jsonEx);
		}
	}

	public JSONObject getAdJson() {
		return this._adJson;
	}

	public String getAppMetadata() {
		return this._appMetadata;
	}

	public String getCacheKey() {
		return this._cacheKey;
	}

	/**
	 * @return the cacheTTL
	 */
	public long getCacheTTL() {
		return _cacheTTL;
	}

	/**
	 * Gets the _downloadUrl variable.
	 * 
	 * @return the _downloadUrl
	 */
	public String getDownloadUrl() {
		return _downloadUrl;
	}

	public List<String> getImageCacheKeys() {
		return this._imageCacheKeys;
	}

	/**
	 * Gets the _packageName variable.
	 * 
	 * @return if _packageName is empty or null, the package name for this ad,
	 *         otherwise the cached package name (assuming it is not empty or
	 *         null)
	 */
	public String getPackageName() {
		// The package name is parsed from the app metadata once and then cached. If no
		// "android.package.name" entry exists, or parsing fails, the field stays empty and the
		// metadata is parsed again on every call.
		if (TextUtils.isEmpty(this._packageName)) {
			try {
				// The app metadata string is expected to be a JSON array of objects with "key" and
				// "value" fields. Any parse failure is logged, and the method then returns null or
				// the previous value.
				JSONArray metadataJsonArray = new JSONArray(getAppMetadata());

				for (int i = 0; i < metadataJsonArray.length(); ++i) {
					JSONObject metadataJson = metadataJsonArray
							.getJSONObject(i);

					if (metadataJson.getString("key").equals(
							"android.package.name")) {
						_packageName = metadataJson.getString("value");
						break;
					}
				}
			} catch (Exception e) {
				Logger.e(
						Area.STORAGE.value(),
						e,
						"AdManager: updateAdState() failed to get package name for ad");
			}

		}

		return _packageName;
	}

	/**
	 * Gets the _pingBackUrl variable.
	 * 
	 * @return the _pingBackUrl
	 */
	public String getPingBackUrl() {
		return this._pingBackUrl;
	}

	/**
	 * @return the productMarketplaceApplicationId
	 */
	public String getProductMarketplaceApplicationId() {
		return _productMarketplaceApplicationId;
	}

	/**
	 * @return the state
	 */
	public State getState() {
		return _state;
	}

	public String getTrackingMetadata() {
		return this._trackingMetadata;
	}

	/**
	 * Gets the _type variable.
	 * 
	 * @return the _type
	 */
	public AdManager.AdType getType() {
		return this._type;
	}

	/**
	 * @return the virtualCurrencyType
	 */
	public String getVirtualCurrencyType() {
		return _virtualCurrencyType;
	}

	/**
	 * This method determines whether this ad is still cancelled.
	 * 
	 * @return true if ad is cancelled, false otherwise
	 */
	public boolean hasBeenCancelled() {
		boolean result = false;

		// The fetched cache is looked up by inventory id, but the triggered cache is looked up by
		// package name. An ad missing from both is reported as cancelled.
		Ad currentInternalAd = AdManager.getInstance().getSpecificAd(
				this.getAdInventoryId());

		// An ad found in the fetched cache counts as cancelled only when its current state is
		// CANCELLED. The state of this instance is not consulted.
		if (currentInternalAd == null) {
			// Ad isn't in FETCHED cache. It might be TRIGGERED.
			Ad triggeredAd = AdManager.getInstance().getTriggeredAd(
					this.getPackageName());
			if (triggeredAd == null) {
				// The ad is neither fetched nor triggered, so it is gone and
				// treated as cancelled.
				result = true;
				Logger.d(Area.UI.value(),
						"Ad: adHasBeenCancelled() ad CANCELLED, ad gone [InventoryId:'%1$s']",
						this.getAdInventoryId());
			}
		} else if (Ad.State.CANCELLED.equals(currentInternalAd.getState())) {
			result = true;
			Logger.d(Area.UI.value(),
					"Ad: adHasBeenCancelled() ad CANCELLED [InventoryId:'%1$s']",
					this.getAdInventoryId());
		}

		return result;
	}

	/**
	 * This method determines whether this ad is still triggered
	 * 
	 * @return true if ad is triggered, false otherwise
	 */
	public boolean hasBeenTriggered() {
		boolean result = false;

		// This uses the same two-cache lookup as hasBeenCancelled. Presence in the triggered cache
		// alone is enough to return true.
		Ad currentInternalAd = AdManager.getInstance().getSpecificAd(
				this.getAdInventoryId());

		if (currentInternalAd == null) {
			// Ad isn't in FETCHED cache. It might be TRIGGERED.
			Ad triggeredAd = AdManager.getInstance().getTriggeredAd(
					this.getPackageName());
			if (triggeredAd != null) {
				// The ad is in the triggered cache.
				result = true;
				Logger.d(Area.UI.value(),
						"Ad: adHasBeenTriggered() ad TRIGGERED, in triggered cache [InventoryId:'%1$s']",
						this.getAdInventoryId());
			}
		} else if (Ad.State.TRIGGERED.equals(currentInternalAd.getState())) {
			result = true;
			Logger.d(Area.UI.value(),
					"Ad: adHasBeenTriggered() ad TRIGGERED [InventoryId:'%1$s']",
					this.getAdInventoryId());
		}

		return result;
	}

	/**
	 * Use this method to determine whether or not this ad has a raw entry in
	 * the images mapping for a particular type
	 * 
	 * @param imageType
	 *            Image type
	 */
	@Override
	public boolean hasImageType(String imageType) {
		return super.hasImageType(imageType);
	}

	/**
	 * This method takes in a list of images and assigns that as this ad's
	 * image data.
	 * 
	 * @param imagesData
	 *            {@code List} of images to associate with this ad
	 */
	@Override
	public void setImages(List<JSONObject> imagesData) {
		super.setImages(imagesData);
	}

	/**
	 * This method takes in a list of images and assigns that as this ad's
	 * image data.
	 * 
	 * @param imagesData
	 *            {@code JSONArray} containing the images to associate with this
	 *            ad
	 */
	public void setImages(JSONArray imagesData) {
		try {

			// The capacity of 2 is only an initial size; arrays of any length are copied.
			List<JSONObject> images = new ArrayList<JSONObject>(2);

			for (int i = 0; i < imagesData.length(); i++) {
				// getJSONObject throws when an element is not an object. That JSONException is
				// wrapped, and setImages is then never called.
				images.add(imagesData.getJSONObject(i));
			}

			setImages(images);
		} catch (JSONException jsonEx) {
			throw new GetjarException(jsonEx);
		}
	}

	/**
	 * Sets the placement tag of this ad. A null or empty value removes the
	 * tag from the ad JSON.
	 * 
	 * @param placementTag
	 *            String representation of placement (i.e. description of where
	 *            the user was in the flow when they saw this ad)
	 */
	public void setPlacementTag(String placementTag) {
		try {
			// The field and the JSON are updated together so the stored JSON matches the in-memory
			// tag. A null or empty tag removes the key instead of storing an empty value.
			this._adPlacementTag = placementTag;
			if (StringUtility.isNullOrEmpty(placementTag)) {
				this._adJson.remove(PLACEMENT_JSON_KEY);
			} else {
				this._adJson.put(PLACEMENT_JSON_KEY, placementTag);
			}
		} catch (JSONException jsonEx) {
			throw new GetjarException(jsonEx);
		}
	}

	/**
	 * Keeps track of the current state of the ad.
	 * 
	 * @param state
	 *            New AdState value for the ad
	 */
	public void setState(State state) {
		// Null is rejected because the state is persisted by name(), which a null state cannot
		// provide.
		if (state == null) {
			throw new IllegalArgumentException("'value' cannot be NULL");
		}

		try {
			this._state = state;
			// The field is assigned before the JSON write, so the field is already updated if put
			// throws.
			this._adJson.put(STATE_JSON_KEY, state.name());
		} catch (JSONException jsonEx) {
			throw new GetjarException(jsonEx);
		}
	}

	/**
	 * Sets the _type variable.
	 * 
	 * @param type
	 *            The type of AdType value to set _type to.
	 */
	public void setType(AdManager.AdType type) {
		try {
			this._type = type;

			if (type != null) {
				this._adJson.put(TYPE_JSON_KEY, type.name());
			}
		} catch (JSONException jsonEx) {
			throw new GetjarException(jsonEx);
		}
	}
}
