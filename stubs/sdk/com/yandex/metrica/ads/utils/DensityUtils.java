/*
 * Stand-in for the Yandex ads SDK's density and view helpers (com.yandex.metrica.ads.utils):
 * dp to pixels by the display's density, the display's size in pixels, a view's bounds and
 * visibility, and the pre-draw listener a banner waits on.
 */
package com.yandex.metrica.ads.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, (float) dip);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeightPx(Context context) {
        return getScreenHeight(context);
    }

    public static int getFullWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getFullHeightPx(Context context) {
        return getScreenHeight(context);
    }

    /** The view's bounds in its parent's coordinates. */
    public static Rect getViewBounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public static void addPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /** Takes the view out of its parent. */
    public static void releaseView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** True when the view is shown and some of it is on the screen. */
    public static boolean isViewVisible(Context context, View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The height of the part of the view that is on the screen; bounds gets that part. */
    public static int getVisibleHeight(View view, Rect bounds) {
        return view != null && view.getGlobalVisibleRect(bounds) ? bounds.height() : 0;
    }
}
