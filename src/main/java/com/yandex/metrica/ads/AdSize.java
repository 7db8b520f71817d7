package com.yandex.metrica.ads;

import android.view.ViewGroup.LayoutParams;

/**
 * Width and height are passed to AdSize2 unchanged and are not validated here.
 */
public final class AdSize extends AdSize2 {

    /**
     * Banner size of 320 x 50.
     */
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    /**
     * Banner size of 240 x 400.
     */
    public static final AdSize BANNER_240x400 = new AdSize(240, 400);

    /**
     * Banner size of 400 x 240.
     */
    public static final AdSize BANNER_400x240 = new AdSize(400, 240);

    /**
     * Banner size of 728 x 90.
     */
    public static final AdSize BANNER_728x90 = new AdSize(728, 90);

    /**
     * Size matching the parent's width and wrapping the content's height.
     */
    static final AdSize FULL_WIDTH_WRAP_HEIGHT = new AdSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    /**
     * Creates an ad size with the given width and height.
     *
     * @param width  the ad width.
     * @param height the ad height.
     */
    public AdSize(final int width, final int height) {
        // The package-private constant FULL_WIDTH_WRAP_HEIGHT passes MATCH_PARENT and WRAP_CONTENT
        // (negative layout flags), so values are not always pixel dimensions.
        super(width, height);
    }


}
