/*
 * Turns a JSON ad server reply into a ServerResponse, choosing the kind of response from its
 * "type" field. parseResponse reads the shared meta block, then hands off to parseSources for
 * "sources" or to parseAdsOrError for "ads" and "error". parseAdsOrError uses parseTrackers and
 * parseIds to build each ad of the first placement. The parser keeps no state between calls, and a
 * missing required key throws JSONException out of parseResponse.
 */
package com.facebook.ssp.internal.server;

import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.Ad;
import com.facebook.ssp.internal.dto.AdIds;
import com.facebook.ssp.internal.dto.AdPlacementDefinition;
import com.facebook.ssp.internal.dto.Source;
import com.facebook.ssp.internal.dto.TrackerSet;
import com.facebook.ssp.internal.dto.TrackingEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static ResponseParser instance = new ResponseParser();

    public static synchronized ResponseParser getInstance() {
        return instance;
    }

    /**
     * Builds one TrackerSet per array entry, keyed by the event TrackingEvent.fromType gives for
     * its "type"; each entry needs both "type" and "urls" or a JSONException is thrown.
     */
    private Map<TrackingEvent, TrackerSet> parseTrackers(JSONArray trackers) throws JSONException {
        Map<TrackingEvent, TrackerSet> trackerMap = new HashMap<>();

        for (int i = 0; i < trackers.length(); i++) {
            JSONObject trackerJson = trackers.getJSONObject(i);

            String type = trackerJson.getString("type");
            TrackingEvent event = TrackingEvent.fromType(type);

            JSONArray urls = trackerJson.getJSONArray("urls");

            TrackerSet trackerSet = new TrackerSet(type);
            for (int t = 0; t < urls.length(); t++) {
                String trackerUrl = urls.getString(t);
                trackerSet.addUrl(trackerUrl);
            }

            // Two entries whose types map to an equal event share a key, so the later entry
            // replaces the earlier one instead of merging their URLs.
            trackerMap.put(event, trackerSet);
        }
        return trackerMap;
    }

    private SourcesResponse parseSources(JSONObject response, String version, String serverId) throws JSONException {
        SourcesResponse sourcesResponse = new SourcesResponse(version, serverId);

        // The top-level "data" string is required; it becomes the response's sourceUrl, separate
        // from each source's own "url".
        sourcesResponse.sourceUrl = response.getString("data");

        JSONArray sources = response.getJSONArray("sources");
        for (int i = 0; i < sources.length(); i++) {
            JSONObject sourceJson = sources.getJSONObject(i);
            String sourceUrl = sourceJson.getString("url");

            Map<String, String> meta = new HashMap<>(sourceJson.length() - 1);
            // Every source must carry a "meta" object, and each of its values is read as a string.
            JSONObject metaJson = sourceJson.getJSONObject("meta");

            Iterator<String> iterator = metaJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = metaJson.getString(key);
                // A literal "null" in any case becomes an empty string, so {"k":"NULL"} yields k
                // -> "".
                if ("null".equalsIgnoreCase(value)) {
                    value = "";
                }
                meta.put(key, value);
            }

            Source source = new Source(meta, sourceUrl);

            sourcesResponse.addSource(source);
        }

        return sourcesResponse;
    }

    private AdLoadResult parseAdsOrError(String type, JSONObject response, String version, String serverId, String geo, String trid) throws JSONException {
        // Any type other than "ads" is recorded as ERROR.
        ServerResponse.Status status = "ads".equals(type) ? ServerResponse.Status.ADS : ServerResponse.Status.ERROR;
        AdLoadResult loadResult = new AdLoadResult(status, version, serverId, trid);
        loadResult.geo = geo;

        // A missing "code" yields 0 and a missing "message" an empty string, so an error reply
        // without them still parses.
        int code = response.optInt("code");
        String message = response.optString("message");

        loadResult.code = code;
        loadResult.message = message;

        JSONArray placements = response.optJSONArray("placements");
        if (placements != null) {
            // Only the first placement is read; an empty "placements" array throws here.
            JSONObject placement = placements.getJSONObject(0);
            JSONObject meta = placement.optJSONObject("meta");
            // Placement meta is optional and gives an empty id when absent, but when present it
            // must contain "plid".
            String id = meta == null ? "" : meta.getString("plid");
            loadResult.placement.setPlacementId(id);

            JSONObject adDefJson = placement.getJSONObject("definition");
            AdPlacementDefinition def = AdPlacementDefinition.fromJson(adDefJson);
            loadResult.placement.setDefinition(def);
            AdPlacementType placementType = def.getType();

            // Placement-level trackers are optional, whereas each ad below must have its own
            // "trackers" array.
            JSONArray trackers = placement.optJSONArray("trackers");
            if (trackers != null) {
                Map<TrackingEvent, TrackerSet> tracksMap = parseTrackers(trackers);

                loadResult.placement.trackers = tracksMap;
            }

            if (placement.has("ads")) {
                JSONArray jsonAds = placement.getJSONArray("ads");
                for (int i = 0; i < jsonAds.length(); i++) {
                    // Each ad takes its type from the placement definition; "adapter", "data" and
                    // "trackers" are required per ad, while "meta" is optional.
                    Ad ad = new Ad(placementType);

                    JSONObject obj = jsonAds.getJSONObject(i);

                    ad.setAdapter(obj.getString("adapter"));

                    AdIds ids = parseIds(obj.optJSONObject("meta"));
                    ad.setIds(ids);

                    JSONObject adData = obj.getJSONObject("data");
                    ad.setData(adData);

                    ad.trackers = parseTrackers(obj.getJSONArray("trackers"));

                    loadResult.placement.addAd(ad);
                }
            }
        }

        return loadResult;
    }

    private AdIds parseIds(JSONObject json) {

        AdIds ids;
        // With no meta object the ad gets null ids rather than an object of empty strings.
        if(json == null) {
            ids = null;
        } else {
            String clientId = json.optString("nid");

            String creativeApiId = json.optString("coid");

            String sourceId = json.optString("ss");

            String adRequestId = json.optString("nr");

            String orientationId = json.optString("cid");

            String optimizationId = json.optString("oid");


            String uniqueCreativeId = json.optString("ucid");
            String optimizationListId = json.optString("olid");
            String adapterCreativeId = json.optString("aid");

            ids = new AdIds(clientId, creativeApiId, sourceId, adRequestId, orientationId, optimizationId, uniqueCreativeId, optimizationListId, adapterCreativeId, json);

        }
        return ids;
    }

    public ServerResponse parseResponse(String response) throws JSONException {
        JSONObject resp = new JSONObject(response);

        // A missing "type" throws JSONException, whereas a missing "meta" only leaves version,
        // server id, geo and trid as empty strings.
        String type = resp.getString("type");

        JSONObject meta = resp.optJSONObject("meta");
        String version = meta == null ? "" : meta.optString("version");
        String serverId = meta == null ? "" : meta.optString("srv");
        String geo = meta == null ? "" : meta.optString("geo");
        String trid = meta == null ? "" : meta.optString("trid");

        ServerResponse serverResponse;

        switch (type) {
            case "sources":
                // A sources response takes only the version and server id; geo and trid are used
                // just for ads and error replies.
                serverResponse = parseSources(resp, version, serverId);
                break;

            case "error":
            case "ads":
                serverResponse = parseAdsOrError(type, resp, version, serverId, geo, trid);
                break;

            default:
                Debug.v("response type unknown: " + type);
                // An unrecognised type is not an error: it returns a response with UNKNOWN status
                // and no payload.
                serverResponse = new ServerResponse(ServerResponse.Status.UNKNOWN);
        }


        return serverResponse;
    }
}
