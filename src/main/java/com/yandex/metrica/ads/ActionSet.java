/*
 * Parses an ad's action list and its three report URLs from JSON, keeping only items whose isValid
 * check passes, and sends reports for showing, cancelling and choosing an action. The dialog uses
 * this filtered list both to draw rows and in performAction, so a position means the same item in
 * both.
 */
package com.yandex.metrica.ads;

import android.content.Context;

import com.yandex.metrica.ads.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ActionSet {

    private List<NativeAdItem> actions;
    private String clickReportUrl;
    private String cancelReportUrl;
    private String trackingUrl;

    /**
     * getJSONArray and getString throw JSONException when actions or any of the three URL keys is
     * missing, so one absent URL fails the whole set; invalid items are dropped without notice, so
     * positions count only the kept items.
     */
    public ActionSet(final JSONObject jo) throws JSONException {
        JSONArray actionsArray = jo.getJSONArray("actions");
        int actionsCount = actionsArray.length();
        actions = new ArrayList<NativeAdItem>();

        for (int i = 0; i < actionsCount; ++i) {
            NativeAdItem action = new NativeAdItem(actionsArray.getJSONObject(i));
            if (action.isValid()) {
                actions.add(action);
            }
        }

        clickReportUrl = UrlUtils.prepareUrl(jo.getString("clickReportURL"));
        cancelReportUrl = UrlUtils.prepareUrl(jo.getString("cancelReportURL"));
        trackingUrl = UrlUtils.prepareUrl(jo.getString("trackingURL"));
    }

    public List<NativeAdItem> getActions() {
        return actions;
    }

    /**
     * The position must fall within the kept items, or get throws. The tracking URL is sent with a
     * context, then the item's own report URL, and only after both is a non-null listener told.
     */
    public void performAction(final Context context, final int position, final ActionDialog.ActionListener listener) {
        NativeAdItem action = actions.get(position);
        String url = action.getActionUrl();

        ReportSender.send(trackingUrl, new ReportSender.ReportContext(context));

        ReportSender.send(action.getReportUrl());

        if (listener != null) {
            listener.onActionClicked(url, context);
        }
    }

    public void reportCancel() {
        ReportSender.send(cancelReportUrl);
    }

    public void reportClick() {
        ReportSender.send(clickReportUrl);
    }

    public int getActionCount() {
        return actions.size();
    }
}
