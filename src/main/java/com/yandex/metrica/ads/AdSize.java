package com.yandex.metrica.ads;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import java.io.Serializable;
import java.util.Locale;

import com.yandex.metrica.ads.utils.DensityUtils;

/**
 * Represents the size of an ad. {@link #FULL_WIDTH} and {@link #FULL_HEIGHT}
 * make a side adapt to the screen.
 * <p>
 * Width and height are passed on unchanged to the three-argument constructor, which checks them.
 */
public final class AdSize implements Serializable {

    /**
     * Each side is non-negative or its FULL_* constant. The constructor rejects anything else,
     * e.g. FULL_WIDTH (-1) passed as height.
     */
    final int width, height;

    final String description;

    public final static int FULL_WIDTH = -1;

    public final static int FULL_HEIGHT = -2;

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
	// Default description e.g. "320x50"; a FULL_WIDTH banner gives "-1x50".
	this(width, height, String.format(Locale.US, "%dx%d", width, height));
    }

    AdSize(int width, int height, String description) {
	ArgumentChecks.check(width >= 0 || FULL_WIDTH == width, "Ad size width has an invalid value.");
	ArgumentChecks.check(height >= 0 || FULL_HEIGHT == height, "Ad size height has an invalid value.");

	this.width = width;
	this.height = height;
	this.description = description;
    }

    /**
     * Unlike getHeightInPixels, a fixed height is returned as is, without dp conversion.
     * FULL_HEIGHT maps to the display height here, not getFullHeightPx.
     */
    int computeHeight(Context context) {
	if (FULL_HEIGHT == height) {
	    return DensityUtils.getDisplayHeightPx(context);
	}

	return height;
    }

    int computeWidth(Context context) {
	if (FULL_WIDTH == width) {
	    return DensityUtils.getDisplayWidthPx(context);
	}

	return width;
    }

    @Override
    public boolean equals(Object o) {
	if (o == this) {
	    return true;
	}
	if (!(o instanceof AdSize)) {
	    return false;
	}
	AdSize s = (AdSize) o;
	boolean isEqual = (width == s.width) && (height == s.height);
	// Description is part of equality, so equal dimensions with different descriptions are
	// unequal. hashCode uses only the description, which keeps it consistent with equals.
	boolean isEqualDescription = description.equals(s.description);

	return isEqual && isEqualDescription;
    }

    public int getHeight() {
	return height;
    }

    public int getHeightInPixels(Context context) {
	if (FULL_HEIGHT == height) {
	    return DensityUtils.getFullHeightPx(context);
	} else {
	    return DensityUtils.dipToPx(context, height);
	}
    }

    public int getWidth() {
	return width;
    }

    public int getWidthInPixels(Context context) {
	if (FULL_WIDTH == width) {
	    return DensityUtils.getFullWidthPx(context);
	} else {
	    return DensityUtils.dipToPx(context, width);
	}
    }

    @Override
    public int hashCode() {
	return description.hashCode();
    }

    @Override
    public String toString() {
	return description;
    }

}
