/*
 * Stand-in for the Yandex ads SDK's MraidActionDialog (com.yandex.metrica.ads): the action list
 * of an MRAID ad, placed as the audio ad's list, with no extras (the close button keeps its
 * colour).
 */
package com.yandex.metrica.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class MraidActionDialog extends AudioActionDialog {
    MraidActionDialog(Context context, JSONObject actions) throws JSONException {
        super(context, actions, null);
    }
}
