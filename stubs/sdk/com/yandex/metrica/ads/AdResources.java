/*
 * Stand-in for the Yandex ads SDK's built-in resources (com.yandex.metrica.ads): the SDK draws its
 * screens in code, so its colours, drawables, sizes, layout parameters and small views are made
 * here, plain: a light control panel and action list, blue links, a white cross on dark grey as
 * the close button, a dimmed backdrop behind an interstitial, and the circle by which an
 * interstitial's content is revealed.
 */
package com.yandex.metrica.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yandex.metrica.ads.utils.DensityUtils;

final class AdResources {
    private AdResources() {
    }

    /** The close button of an action list: a cross with id 3, at the right. */
    static void addCloseButton(Context context, LinearLayout layout) {
        CrossView close = new CrossView(context);
        close.setId(3);
        int size = DensityUtils.dpToPx(context, 25.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.RIGHT;
        layout.addView(close, params);
    }

    static final class Colors {
        static final int linkColor = Color.rgb(0, 90, 200);
    }

    static final class AdColors {
        static final int controlPanelBackground = Color.rgb(238, 238, 238);
    }

    static final class Drawables {
        static Drawable createDivider(Resources resources) {
            return new ColorDrawable(Color.LTGRAY);
        }

        static Drawable createListBackground(Context context) {
            float radius = DensityUtils.dpToPx(context, 3.0f);
            return rounded(Color.WHITE, radius, radius);
        }

        /** Clear: each row shows its own pressed state. */
        static Drawable createSelector() {
            return new ColorDrawable(Color.TRANSPARENT);
        }

        /** A row: white, light blue while pressed, its top and bottom corners rounded as given. */
        static Drawable createItemBackground(int topRadius, int bottomRadius) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed },
                    rounded(Color.rgb(190, 215, 255), topRadius, bottomRadius));
            background.addState(new int[0], rounded(Color.WHITE, topRadius, bottomRadius));
            return background;
        }

        private static GradientDrawable rounded(int color, float top, float bottom) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
            return drawable;
        }
    }

    static final class AdDrawables {
        static final Drawable interstitialBackground = new ColorDrawable(Color.argb(170, 0, 0, 0));
        static final Drawable defaultBackground = new ColorDrawable(Color.WHITE);
        static final Drawable contentBackground = new ColorDrawable(Color.WHITE);
        static final Drawable progressDrawable = new ClipDrawable(new ColorDrawable(Color.rgb(255, 200, 0)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    enum AdDimensions {
        BROWSER_CONTROL_PANEL_TITLE_TEXT_SIZE(16.0f),
        BROWSER_CONTROL_PANEL_BUTTON_PADDING(12.0f),
        BROWSER_CONTROL_PANEL_HEIGHT(48.0f);

        private final float dp;

        AdDimensions(float dp) {
            this.dp = dp;
        }

        int getPx(Context context) {
            return DensityUtils.dpToPx(context, dp);
        }

        float getDp(Context context) {
            return dp;
        }
    }

    static final class Layouts {
        static LinearLayout.LayoutParams tailLayoutParams(Context context) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            return params;
        }

        /** 230 dp wide, as ActionDialog centres it over its anchor. */
        static LinearLayout.LayoutParams listLayoutParams(Context context) {
            return new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 230.0f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** An ad's views take the ad's size in pixels, or the screen's when it has none, centred. */
    static final class AdLayoutParams {
        static RelativeLayout.LayoutParams createContentParams(Context context, AdConfig config) {
            RelativeLayout.LayoutParams params = config != null && config.hasSize()
                    ? new RelativeLayout.LayoutParams(config.getWidthPx(context), config.getHeightPx(context))
                    : new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(context),
                            DensityUtils.getScreenHeight(context));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }

        static RelativeLayout.LayoutParams createContainerParams(Context context, AdConfig config) {
            return createContentParams(context, config);
        }

        static RelativeLayout.LayoutParams create(Context context, AdConfig config) {
            return createContentParams(context, config);
        }

        static LinearLayout.LayoutParams createButtonParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    static final class DataUriImages {
        /** An image view showing the picture of a "data:image/...;base64," URI. */
        static ImageView createImageView(Context context, String dataUri, int padding) {
            ImageView view = new ImageView(context);
            view.setImageBitmap(AdHelpers.decodeBase64Bitmap(dataUri));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setAdjustViewBounds(true);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }
    }

    /** A white cross on dark grey, its lines as thick as set, in dp. */
    static final class CrossView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CrossView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            setBackgroundColor(Color.DKGRAY);
            setContentDescription("Close");
            setThickness(2.0f);
        }

        void setThickness(float thickness) {
            paint.setStrokeWidth(thickness * getResources().getDisplayMetrics().density);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = getWidth() / 4f;
            canvas.drawLine(inset, inset, getWidth() - inset, getHeight() - inset, paint);
            canvas.drawLine(getWidth() - inset, inset, inset, getHeight() - inset, paint);
        }
    }

    /**
     * Holds an ad's content over its background; start reveals the content in a circle that grows
     * from the pivot (in the content's coordinates) to the radius, while the background fades in.
     */
    static final class AdAnimator extends RelativeLayout {
        private final Path clip = new Path();
        private View content;
        private View background;
        private float pivotX;
        private float pivotY;
        private float radius;
        private float revealed = -1;
        private long duration;
        private Interpolator interpolator;
        private Interpolator secondaryInterpolator;

        AdAnimator(Context context) {
            super(context);
        }

        void setPivot(float x, float y) {
            pivotX = x;
            pivotY = y;
        }

        void setRadius(float radius) {
            this.radius = radius;
        }

        void setDuration(long duration) {
            this.duration = duration;
        }

        void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        void setSecondaryInterpolator(Interpolator interpolator) {
            secondaryInterpolator = interpolator;
        }

        void setContentView(View view, RelativeLayout.LayoutParams params) {
            content = view;
            addView(view, params);
        }

        /** The background takes the size of the params given and lies centred under the content. */
        void setBackgroundView(View view, RelativeLayout.LayoutParams params) {
            background = view;
            addView(view, 0, new RelativeLayout.LayoutParams(params.width, params.height));
        }

        void start() {
            ValueAnimator reveal = ValueAnimator.ofFloat(0, radius);
            reveal.setDuration(duration);
            reveal.setInterpolator(interpolator);
            reveal.addUpdateListener(animation -> {
                revealed = (Float) animation.getAnimatedValue();
                invalidate();
            });
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    revealed = -1;
                    invalidate();
                }
            });
            reveal.start();
            if (background != null) {
                AlphaAnimation fade = new AlphaAnimation(0, 1);
                fade.setDuration(duration);
                fade.setInterpolator(secondaryInterpolator);
                background.startAnimation(fade);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (background != null && content != null) {
                int x = content.getLeft() + (content.getWidth() - background.getMeasuredWidth()) / 2;
                int y = content.getTop() + (content.getHeight() - background.getMeasuredHeight()) / 2;
                background.layout(x, y, x + background.getMeasuredWidth(), y + background.getMeasuredHeight());
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            if (child != content || revealed < 0) {
                return super.drawChild(canvas, child, drawingTime);
            }
            canvas.save();
            clip.reset();
            clip.addCircle(child.getLeft() + pivotX, child.getTop() + pivotY, revealed, Path.Direction.CW);
            canvas.clipPath(clip);
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
    }
}
