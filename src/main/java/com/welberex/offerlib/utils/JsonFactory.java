/*
 * Turns backend JSON into model objects. toWelberexAnchor handles anchor replies and calls
 * toWelberexBanner and toWelberexOffer, which use toWelberexMedia, toWelberexTier and
 * toWelberexApp; toWelberexCompletedOffers handles the offer-list reply. Required fields are read
 * with get* calls and throw JSONException when missing or of the wrong type. Optional ones use
 * opt* calls and fall back to empty strings or null. All methods are static and keep no state.
 */
package com.welberex.offerlib.utils;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexApp;
import com.welberex.offerlib.model.WelberexBanner;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.model.WelberexOffer;
import com.welberex.offerlib.model.WelberexTier;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class for instantiating objects from JSONObject.
 */
public final class JsonFactory {

    private JsonFactory() {
        throw new UnsupportedOperationException("Unable to create instance of utility class");
    }

    /**
     * There are three outcomes: an error object throws with its message or "Remote server error";
     * data as an array returns null; data as an object gives an anchor whose banner and offer are
     * each null when their key is absent. A missing data key throws.
     */
    static WelberexAnchor toWelberexAnchor(JSONObject jsonAnchor, String anchor) throws JSONException {
        WelberexAnchor result = null;

        JSONObject error = jsonAnchor.optJSONObject(APIConstants.KEY_ERROR_ROOT);
        if (error != null) {
            throw new JSONException(error.optString(APIConstants.KEY_ERROR_MESSAGE, "Remote server error"));
        }
        JSONArray arrayCheck = jsonAnchor.optJSONArray(APIConstants.KEY_DATA_ROOT);
        if (arrayCheck != null) {
            // data given as an array holds no anchor
            return null;
        }
        JSONObject dataRoot = jsonAnchor.getJSONObject(APIConstants.KEY_DATA_ROOT);
        JSONObject bannerJson = null;
        if (dataRoot.has(APIConstants.KEY_BANNER_ROOT)) {
            bannerJson = dataRoot.getJSONObject(APIConstants.KEY_BANNER_ROOT);
        }

        JSONObject offerJson = null;
        if (dataRoot.has(APIConstants.KEY_OFFER_ROOT)) {
            // The whole data root is passed on, not just the offer object, because the completed
            // flag and the resources object sit at this level beside "offer".
            offerJson = dataRoot;
        }
        WelberexBanner banner = bannerJson != null ? toWelberexBanner(bannerJson) : null;
        WelberexOffer offer = offerJson != null ? toWelberexOffer(offerJson) : null;
        result = new WelberexAnchor(anchor, banner, offer);
        return result;
    }

    static WelberexApp toWelberexApp(JSONObject jsonApp) throws JSONException {
        String id = jsonApp.getString(APIConstants.KEY_APP_ID);
        String name = jsonApp.getString(APIConstants.KEY_APP_NAME);
        String gPackage = jsonApp.getString(APIConstants.KEY_APP_GOOGLE_PACKAGE);
        String marketUri = jsonApp.getString(APIConstants.KEY_APP_APPLE_PACKAGE);
        return new WelberexApp(id, name, gPackage, marketUri);
    }

    static WelberexBanner toWelberexBanner(JSONObject jsonBannerRoot) throws JSONException {
        // The banner id and url are both optional and become empty strings when absent.
        String bannerId = jsonBannerRoot.optString(APIConstants.KEY_BANNER_ID, "");
        String url = jsonBannerRoot.optString(APIConstants.KEY_BANNER_URL);
        // Media are read straight from the banner object, whereas offers take theirs from a
        // separate resources object.
        WelberexMedia media = toWelberexMedia(jsonBannerRoot);
        return new WelberexBanner(bannerId, media, url);
    }

    static WelberexCompletedOffer toWelberexCompletedOffer(JSONObject jsonOffer) throws JSONException {
        String id = jsonOffer.getString(APIConstants.KEY_OFFER_ID);
        WelberexTier tier = toWelberexTier(jsonOffer.getJSONObject(APIConstants.KEY_OFFER_TIER));
        WelberexCompletedOffer result = new WelberexCompletedOffer(id, tier);
        return result;
    }

    static Collection<WelberexCompletedOffer> toWelberexCompletedOffers(
            JSONObject json) throws JSONException {
        // A HashSet is used, so iteration order does not follow the order of the JSON array.
        Collection<WelberexCompletedOffer> result = new HashSet<WelberexCompletedOffer>();
        // Throws when data is missing or not an array, so an empty list must arrive as an empty
        // array.
        JSONArray data = json.getJSONArray(APIConstants.KEY_DATA_ROOT);
        for (int i = 0; i < data.length(); i++) {
            result.add(toWelberexCompletedOffer(data.getJSONObject(i)));
        }
        return result;
    }

    static WelberexMedia toWelberexMedia(JSONObject jsonData) throws JSONException {
        // Images are optional; a missing images object makes both URLs null.
        JSONObject images = jsonData.optJSONObject(APIConstants.KEY_MEDIA_IMAGES);
        String landscape = toImageUrl(images, APIConstants.KEY_MEDIA_IMAGE_LANDSCAPE);
        String portrait = toImageUrl(images, APIConstants.KEY_MEDIA_IMAGE_PORTRAIT);

        String videoUrl = toVideoUrl(jsonData);
        WelberexMedia result = new WelberexMedia(landscape, portrait, videoUrl);
        return result;
    }

    static WelberexOffer toWelberexOffer(JSONObject jsonData) throws JSONException {
        JSONObject dataRoot = jsonData.getJSONObject(APIConstants.KEY_OFFER_ROOT);
        String id = dataRoot.getString(APIConstants.KEY_OFFER_ID);
        String title = dataRoot.getString(APIConstants.KEY_OFFER_TITLE);
        // The offer URL is optional and becomes an empty string when absent; ApplicationUtils
        // treats an empty URL as "no URL" and opens the market link instead.
        String offerUrl = dataRoot.optString(APIConstants.KEY_OFFER_URL);
        WelberexTier tier = toWelberexTier(dataRoot.getJSONObject(APIConstants.KEY_OFFER_TIER));

        JSONObject appJson = dataRoot.getJSONObject(APIConstants.KEY_OFFER_APP);
        WelberexApp app = toWelberexApp(appJson);
        WelberexMedia media = toWelberexMedia(jsonData.getJSONObject(APIConstants.KEY_MEDIA_RESOURCES));

        // The completed flag is required, so an offer without it fails the whole anchor parse.
        boolean completed = jsonData.getBoolean(APIConstants.KEY_OFFER_COMPLETED);
        WelberexOffer result = new WelberexOffer(id, title, offerUrl, tier, app, media, completed);
        return result;
    }

    static WelberexTier toWelberexTier(JSONObject jsonTier) throws JSONException {
        String id = jsonTier.getString(APIConstants.KEY_TIER_ID);
        String title = jsonTier.getString(APIConstants.KEY_TIER_TITLE);
        WelberexTier result = new WelberexTier(id, title);
        return result;
    }

    static String toImageUrl(JSONObject jsonImages, String quality) throws JSONException {
        // Returns null when there is no images object, but an empty string when the object exists
        // without this quality key.
        String imagePath = jsonImages != null ? jsonImages.optString(quality) : null;
        return imagePath;
    }

    static String toVideoUrl(JSONObject jsonData) throws JSONException {
        String result = null;
        // Returns null for a null input or an array value; otherwise it returns the string value,
        // or an empty string when the key is absent.
        boolean valid = jsonData != null && jsonData.optJSONArray(APIConstants.KEY_MEDIA_VIDEO) == null;
        if (valid) {
            result = jsonData.optString(APIConstants.KEY_MEDIA_VIDEO);
        }
        return result;
    }
}
