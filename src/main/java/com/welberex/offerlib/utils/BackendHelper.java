/*
 * Talks to the offers backend over one shared AndroidHttpClient. It turns JSON replies into model
 * objects through JsonFactory and saves downloaded images into a SimpleDiskCache. startSession
 * calls obtainToken first, which reuses the stored token while the app id and key are unchanged.
 * It then passes that token to getCompletedOffers, obtainAnchors and downloadAnchor for each
 * listed anchor. Every URL goes through endpoint(), which swaps the compiled-in base for the app's
 * string resource when one exists. Failures surface as exceptions, apart from startSession
 * returning null when offline and skipping anchors whose JSON fails to parse.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that makes request to Welberex backend and properly
 * processes received JSON and media files.
 *
 */
public final class BackendHelper {

    // single instance of the AndroidHttpClient shared by all helpers
    private static final AndroidHttpClient client;

    static {
        // Built once in the static initializer, so every helper instance shares this client for
        // the life of the process; the argument is its user agent.
        client = AndroidHttpClient.newInstance("WelberexFramework");
    }
    private final Context context;
    private final SimpleDiskCache cache;
    private final String apiBase;

    public BackendHelper(Context context, SimpleDiskCache cache) {
        // Keeping only the application context means the helper never holds on to an Activity
        // passed by the caller.
        this.context = context.getApplicationContext();
        // The cache may be null, in which case cacheImage does nothing.
        this.cache = cache;
        // getIdentifier returns 0 when the app has no string resource with that name, and then the
        // compiled-in base is used.
        int setting = this.context.getResources().getIdentifier(APIConstants.SETTING_API_BASE,
                "string", this.context.getPackageName());
        this.apiBase = setting != 0 ? this.context.getString(setting) : APIConstants.ENDPOINT_API_BASE;
    }

    /** The endpoint under the API base that the app's setting gives, the constant's by default. */
    private String endpoint(String constant) {
        // Cuts the compiled-in base off the constant and appends the rest to apiBase; for
        // ENDPOINT_OFFERS that rest is "offer/list". No separator is added, so an override base
        // needs a trailing slash or the path runs straight into it.
        return apiBase + constant.substring(APIConstants.ENDPOINT_API_BASE.length());
    }

    private void checkHttpStatus(StatusLine statusLine) throws IOException {
        checkHttpStatus(statusLine, HttpStatus.SC_OK);
    }

    /**
     * Only an exact match passes: with the default of 200, a 201 or 204 also throws an IOException
     * that carries the code and reason phrase.
     */
    private void checkHttpStatus(StatusLine statusLine, int expectedStatus)
            throws IOException {
        int statusCode = statusLine.getStatusCode();
        String reason = statusLine.getReasonPhrase();
        if (statusCode != expectedStatus) {
            throw new IOException("Got unexpected status " + statusCode + " " +
                    "while executing request, reason: " + reason);
        }
    }

    /**
     * The body is parsed whatever the HTTP status, so JSON error replies reach JsonFactory, which
     * checks for the error key; a body that is not a JSON object throws JSONException.
     */
    private JSONObject executeJson(HttpUriRequest request)
            throws Exception {
        HttpResponse response = client.execute(request);
        String jsonString = EntityUtils.toString(response.getEntity());
        return new JSONObject(jsonString);
    }

    public void cacheImage(String url, String key) throws Exception {
        // Nothing is downloaded when there is no cache or the key is already stored, so each key
        // is fetched at most once.
        if (cache == null || cache.contains(key)) {
            return;
        }
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();
        try {
            // The status check sits inside the try so that the finally block still drains the
            // entity when a non-200 reply throws.
            checkHttpStatus(response.getStatusLine());
            InputStream unbufferedInStream = entity.getContent();
            InputStream inStream = new BufferedInputStream(unbufferedInStream);
            cache.put(key, inStream);
            inStream.close();
        } finally {
            if (entity != null) {
                // Draining the entity releases the connection back to the shared client so later
                // requests can reuse it.
                entity.consumeContent();
            }
        }
    }

    /**
     * A GET to the anchor endpoint with the anchor name as a path segment and token, screen size
     * and country data as query parameters.
     */
    public WelberexAnchor downloadAnchor(String anchor, String token) throws Exception {
        String displayWidth = String.valueOf(DeviceUtils.getScreenWidth(context));
        String displayHeight = String.valueOf(DeviceUtils.getScreenHeight(context));
        Uri.Builder builder = Uri.parse(endpoint(APIConstants.ENDPOINT_ANCHOR)).buildUpon()
                .appendPath(anchor)
                .appendQueryParameter(APIConstants.REQUEST_KEY_TOKEN, token)
                .appendQueryParameter(APIConstants.REQUEST_KEY_SCREEN_WIDTH, displayWidth)
                .appendQueryParameter(APIConstants.REQUEST_KEY_SCREEN_HEIGHT, displayHeight);

        // A country is sent only when non-empty: the GPS value is null without network, a last
        // known location or a geocoder result, and the locale value is empty when the locale has
        // no country.
        String countryFromGPS = LocationUtils.getCountryCodeFromGPS(context);
        String countryFromLocale = LocationUtils.getCountryCodeFromLocale();
        if (!TextUtils.isEmpty(countryFromGPS)) {
            builder.appendQueryParameter(APIConstants.REQUEST_KEY_COUNTRY, countryFromGPS);
        }
        if (!TextUtils.isEmpty(countryFromLocale)) {
            builder.appendQueryParameter(APIConstants.REQUEST_KEY_LOCALE, countryFromLocale);
        }

        Uri uri = builder.build();

        HttpGet request = new HttpGet(uri.toString());
        JSONObject json = executeJson(request);
        // Can be null, because JsonFactory returns null when the reply's data is an array.
        WelberexAnchor result = JsonFactory.toWelberexAnchor(json, anchor);
        return result;
    }

    public Collection<WelberexCompletedOffer> getCompletedOffers(String token) throws Exception {
        Uri.Builder builder = Uri.parse(endpoint(APIConstants.ENDPOINT_OFFERS)).buildUpon()
                .appendQueryParameter(APIConstants.REQUEST_KEY_TOKEN, token);
        Uri uri = builder.build();
        HttpGet request = new HttpGet(uri.toString());

        JSONObject json = executeJson(request);
        return JsonFactory.toWelberexCompletedOffers(json);
    }

    public Collection<String> obtainAnchors(String token) throws Exception {
        Collection<String> result = new ArrayList<String>();
        Uri.Builder builder = Uri.parse(endpoint(APIConstants.ENDPOINT_TOKEN)).buildUpon()
                .appendQueryParameter(APIConstants.REQUEST_KEY_TOKEN, token);
        Uri uri = builder.build();
        JSONObject jsonResponse = executeJson(new HttpGet(uri.toString()));
        // getJSONArray throws JSONException when the key is missing or not an array; inside
        // startSession this aborts the whole session.
        JSONArray anchors = jsonResponse.getJSONArray(APIConstants.KEY_ANCHORS);
        for (int i = 0; i < anchors.length(); i++) {
            result.add(anchors.getString(i));
        }
        return result;
    }

    /**
     * Main request for data to backend, returns the token
     * for further requests.
     * @param appId application id
     * @param appKey application key
     * @return token for further requests
     */
    public String obtainToken(String appId, String appKey) throws Exception {
        // The stored token is reused only when it is non-empty and both stored credentials match
        // the given ones; TextUtils.equals counts two nulls as equal.
        String token = PreferenceUtils.getToken(context);
        String storedAppId = PreferenceUtils.getAppId(context);
        String storedAppSignature = PreferenceUtils.getAppSignature(context);
        if (!TextUtils.isEmpty(token) && TextUtils.equals(storedAppId, appId) && TextUtils.equals(storedAppSignature, appKey)) {
            // token is stored and application credentials were not changed
            // let's reuse old token
            return token;
        }

        JSONObject jsonRequest = new JSONObject();
        // The credentials and the device identifier go in a JSON body posted as a plain string
        // entity.
        jsonRequest.put(APIConstants.REQUEST_KEY_USER_ID, UniqueIdentifier.uniqueGlobalDeviceIdentifier(context));
        jsonRequest.put(APIConstants.REQUEST_KEY_APP_ID, appId);
        jsonRequest.put(APIConstants.REQUEST_KEY_APP_KEY, appKey);
        HttpPost request = new HttpPost(endpoint(APIConstants.ENDPOINT_TOKEN));
        request.setEntity(new StringEntity(jsonRequest.toString()));
        JSONObject response = executeJson(request);
        // This gives null when the reply has no token key, and that null is stored and returned
        // like a real token.
        token = response.optString(APIConstants.KEY_TOKEN, null);

        // store the new token together with the credentials it belongs to
        PreferenceUtils.putToken(context, token);
        // Storing the credentials alongside the token is what lets the check above decide on reuse
        // next time.
        PreferenceUtils.putAppId(context, appId);
        PreferenceUtils.putAppSignature(context, appKey);
        return token;
    }

    /**
     * Unlike downloadAnchor, this POST puts screen size (as numbers) and country data in a JSON
     * body and keeps only the token in the query.
     */
    public WelberexAnchor registerAnchor(String anchor, String token) throws Exception {
        Uri.Builder builder = Uri.parse(endpoint(APIConstants.ENDPOINT_ANCHOR)).buildUpon();
        builder.appendPath(anchor).appendQueryParameter(APIConstants.REQUEST_KEY_TOKEN, token);

        String countryFromGPS = LocationUtils.getCountryCodeFromGPS(context);
        String countryFromLocale = LocationUtils.getCountryCodeFromLocale();

        JSONObject json = new JSONObject();
        json.put(APIConstants.REQUEST_KEY_SCREEN_WIDTH, DeviceUtils.getScreenWidth(context));
        json.put(APIConstants.REQUEST_KEY_SCREEN_HEIGHT, DeviceUtils.getScreenHeight(context));

        if (!TextUtils.isEmpty(countryFromGPS)) {
            json.put(APIConstants.REQUEST_KEY_COUNTRY, countryFromGPS);
        }
        if (!TextUtils.isEmpty(countryFromLocale)) {
            json.put(APIConstants.REQUEST_KEY_LOCALE, countryFromLocale);
        }

        HttpPost request = new HttpPost(builder.build().toString());
        request.setEntity(new StringEntity(json.toString()));
        JSONObject response = executeJson(request);

        return JsonFactory.toWelberexAnchor(response, anchor);
    }

    public WelberexSession startSession(String appId, String appKey) throws Exception {
        // Returns null instead of throwing when offline, so callers must handle a null session.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            WelberexLog.e("Network is unavailable");
            return null;
        }
        try {
            // flow of session is:
            // 0) Get app token
            // 1) Get completed offers
            // 2) Download all anchors
            String token = obtainToken(appId, appKey);
            Collection<WelberexCompletedOffer> completedOffers = getCompletedOffers(token);
            Map<String, WelberexAnchor> map = new HashMap<String, WelberexAnchor>();
            Collection<String> anchors = obtainAnchors(token);
            for (String anchor : anchors) {
                // Only a JSONException for one anchor is skipped, which leaves that anchor out of
                // the map. An IOException ends the whole session through the outer catch. An
                // anchor whose data is an array is stored with a null value.
                try {
                    WelberexAnchor welberexAnchor = downloadAnchor(anchor, token);
                    map.put(anchor, welberexAnchor);
                } catch (JSONException e) {
                    WelberexLog.e("Error while parsing anchor " + anchor + " data");
                    continue;
                }
            }

            return new WelberexSession(token, map, completedOffers);
        } catch (Exception e) {
            // The error is logged and the same exception is rethrown, so callers still see the
            // cause.
            WelberexLog.e("Error while retrieving anchors, session is invalid");
            throw e;
        }
    }
}
