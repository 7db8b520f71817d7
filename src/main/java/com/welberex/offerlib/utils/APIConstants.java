/*
 * Holds the backend endpoint URLs, the JSON keys read from replies and the request parameter names
 * used by the utils package. Each endpoint is ENDPOINT_API_BASE plus a path. BackendHelper strips
 * that base again and puts the app's override base in its place when the app defines one. Most
 * members are package-private, so only classes in this package read them; CACHE_DIR is public. The
 * constructor throws, so the class is never instantiated.
 */
package com.welberex.offerlib.utils;

/**
 * Helper for Welberex API constants.
 */
public final class APIConstants {
	
	// Base API endpoints section
	static final String ENDPOINT_API_BASE = "http://offers-backend.example/";
	// String resource of the app that, where defined, takes the place of ENDPOINT_API_BASE
	static final String SETTING_API_BASE = "welberex_framework_api_base";
	/**
	 * The same path is used two ways: a POST with credentials in obtainToken, and a GET with the
	 * token as a query parameter in obtainAnchors.
	 */
	static final String ENDPOINT_TOKEN = ENDPOINT_API_BASE + "app";
	static final String ENDPOINT_OFFERS = ENDPOINT_API_BASE + "offer/list";
	public static final String CACHE_DIR = "welberex_cache";
	/**
	 * Requests to this endpoint add the anchor name as an extra path segment.
	 */
	static final String ENDPOINT_ANCHOR = ENDPOINT_API_BASE + "anchor";
	// Json keys
	static final String KEY_TOKEN = "token";
	
	/**
	 * The value may be an object or an array; JsonFactory treats an array under an anchor reply as
	 * "no anchor".
	 */
	static final String KEY_DATA_ROOT = "data";
	static final String KEY_ANCHORS = "anchors";
	
	/**
	 * Several objects share the same "_id" key, but each keeps its own constant so that one can
	 * change alone.
	 */
	static final String KEY_APP_ID = "_id";
	static final String KEY_APP_NAME = "name";
	static final String KEY_APP_GOOGLE_PACKAGE = "gplay_package";
	static final String KEY_APP_APPLE_PACKAGE = "app_store_url";
	
	/**
	 * If this object is present, toWelberexAnchor throws with the message under KEY_ERROR_MESSAGE.
	 */
	static final String KEY_ERROR_ROOT = "error";
	static final String KEY_ERROR_MESSAGE = "message";
	
	static final String KEY_MEDIA_RESOURCES = "resources";
	static final String KEY_MEDIA_IMAGES = "images";
	static final String KEY_MEDIA_IMAGE_LANDSCAPE = "landscape";
	static final String KEY_MEDIA_IMAGE_PORTRAIT = "portrait";
	/**
	 * The value is read only when it is not an array; an array yields a null video URL.
	 */
	static final String KEY_MEDIA_VIDEO = "videos";
	
	static final String KEY_TIER_ID = "_id";
	static final String KEY_TIER_TITLE = "title";
	
	/**
	 * This key sits beside "offer" in the data root, not inside the offer object.
	 */
	static final String KEY_OFFER_COMPLETED = "completed";
	static final String KEY_OFFER_ROOT = "offer";
	static final String KEY_OFFER_TITLE = "title";
	static final String KEY_OFFER_URL = "url";
	static final String KEY_OFFER_APP = "application";
	static final String KEY_OFFER_TIER = "tier";
	static final String KEY_OFFER_ID = "_id";
	
	static final String KEY_BANNER_ROOT = "banner";
	static final String KEY_BANNER_URL = "url";
	static final String KEY_BANNER_ID = "_id";
	
	// Request params
	static final String REQUEST_KEY_APP_ID = "app_id";
	/**
	 * The key sent under this name is stored locally as the app signature.
	 */
	static final String REQUEST_KEY_APP_KEY = "app_key";
	static final String REQUEST_KEY_USER_ID = "user_id";
	static final String REQUEST_KEY_TOKEN = "token";
	/**
	 * downloadAnchor sends these as query parameters, while registerAnchor puts them in a JSON
	 * body.
	 */
	static final String REQUEST_KEY_SCREEN_WIDTH = "screen_width";
	static final String REQUEST_KEY_SCREEN_HEIGHT = "screen_height";
	static final String REQUEST_KEY_COUNTRY = "country";
	static final String REQUEST_KEY_LOCALE = "locale";
	
	
	private APIConstants() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}

}
