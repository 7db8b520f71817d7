/*
 * Stand-in for the Mocean SDK's ad view base (com.MASTAdView): a view that downloads and shows an
 * ad, and the listener that hears each download begin and end.
 */
package com.MASTAdView;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class MASTAdViewCore extends FrameLayout {
    public interface MASTOnAdDownload {
        void begin(MASTAdView adView);

        void end(MASTAdView adView);

        void error(MASTAdView adView, String error);
    }

    MASTAdViewCore(Context context) {
        super(context);
    }
}
