/*
 * Stand-in for the Yandex ads SDK's AudioActionDialog (com.yandex.metrica.ads): the action list
 * of an audio ad, placed below the anchor with its tail above the list; animated as the video
 * ad's list.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import org.json.JSONException;
import org.json.JSONObject;

class AudioActionDialog extends VideoActionDialog {
    AudioActionDialog(Context context, JSONObject actions, Bundle extras) throws JSONException {
        super(context, actions, extras);
    }

    @Override
    int getGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }

    @Override
    int getOffsetY() {
        return anchorRect.bottom;
    }

    @Override
    int getLayoutType() {
        return 1;
    }
}
