/*
 * Stand-in for the Yandex ads SDK's InternalAdView (com.yandex.metrica.ads): the layout a banner's
 * web views are placed in.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.widget.RelativeLayout;

class InternalAdView extends RelativeLayout {
    InternalAdView(Context context) {
        super(context);
    }
}
