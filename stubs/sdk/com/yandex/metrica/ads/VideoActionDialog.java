/*
 * Stand-in for the Yandex ads SDK's VideoActionDialog (com.yandex.metrica.ads): the action list of
 * a video ad, placed above the anchor with its tail below the list, sliding in and out as
 * AdAnimations makes it.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.Animation;

import com.yandex.metrica.ads.utils.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

class VideoActionDialog extends ActionDialog {
    VideoActionDialog(Context context, JSONObject actions, Bundle extras) throws JSONException {
        super(context, actions, extras);
    }

    @Override
    int getGravity() {
        return Gravity.BOTTOM | Gravity.LEFT;
    }

    /** From the bottom of the screen up to the anchor's top. */
    @Override
    int getOffsetY() {
        return DensityUtils.getScreenHeight(getContext()) - anchorRect.top;
    }

    @Override
    int getLayoutType() {
        return 0;
    }

    @Override
    Animation getHideAnimation() {
        return AdAnimations.createDisappearAnimation();
    }

    @Override
    Animation getShowAnimation() {
        return AdAnimations.createAppearAnimation(anchorRect);
    }

    @Override
    Animation getCloseAnimation() {
        return AdAnimations.createDisappearAnimation();
    }

    @Override
    Animation getButtonAnimation() {
        return AdAnimations.createAppearAnimation(null);
    }
}
