/*
 * Stand-in for Google Mobile Ads' ad size (com.google.android.gms.ads): a banner's width and height
 * in dp; a width of -1 spans the screen.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Fixed 50 dp high; the SDK's varies.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    int getWidthInPixels(float density) {
        return mWidth < 0 ? -1 : (int) (mWidth * density);
    }

    int getHeightInPixels(float density) {
        return (int) (mHeight * density);
    }

    @Override
    public String toString() {
        return (mWidth < 0 ? "full" : String.valueOf(mWidth)) + "x" + mHeight;
    }
}
