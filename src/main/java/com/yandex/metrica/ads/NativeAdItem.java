package com.yandex.metrica.ads;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yandex.metrica.ads.utils.IntentUtils;

import org.json.JSONObject;

/**
 * Reads one native ad entry from the JSON fields actionURL, reportURL, iconURL, description and
 * type, normalizing only the action and report URLs. An entry counts as valid only when it has
 * both an action URL and a description.
 */
final class NativeAdItem {
    String actionUrl;
    String reportUrl;
    String iconUrl;
    String description;
    String type;

    NativeAdItem(JSONObject object) {
        actionUrl = IntentUtils.normalizeUrl(AdHelpers.getJsonString(object, "actionURL"));
        reportUrl = IntentUtils.normalizeUrl(AdHelpers.getJsonString(object, "reportURL"));
        iconUrl = AdHelpers.getJsonString(object, "iconURL");
        description = AdHelpers.getJsonString(object, "description");
        type = AdHelpers.getJsonString(object, "type");
    }

    boolean isValid() {
        return !TextUtils.isEmpty(actionUrl) && !TextUtils.isEmpty(description);
    }

    boolean isType(String expected) {
        // The expected value must not be null; a missing type gives false.
        return expected.equalsIgnoreCase(type);
    }

    String getActionUrl() {
        return actionUrl;
    }

    String getDescription() {
        return description;
    }

    String getReportUrl() {
        return reportUrl;
    }

    Bitmap getIcon() {
        // Loads the bitmap again on every call; this class keeps no copy of it.
        return AdUtils.loadBitmap(iconUrl);
    }
}
