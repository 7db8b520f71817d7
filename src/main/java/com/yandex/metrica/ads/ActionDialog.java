/*
 * Shows a list of ad actions as an undecorated dialog placed by gravity and an optional anchor
 * rectangle, while subclasses supply the gravity, vertical offset, layout type and animations. A
 * caller builds it from JSON plus optional extras, may set an anchor and a listener, and then
 * calls setupWindow before setupContent, because the window feature must be requested before any
 * content is set. buildContent creates the view tree and finds the container, list and close
 * button by id, and the adapter draws one row per parsed action. Showing the dialog sends the
 * click report and starts animations. Choosing a row runs its action and dismisses at once, while
 * back, close and outside taps report a cancel and dismiss after the hide animation.
 */
package com.yandex.metrica.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yandex.metrica.ads.utils.DisplayUtils;
import com.yandex.metrica.ads.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with a list of ad actions.
 */
abstract class ActionDialog extends Dialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, AdapterView.OnItemClickListener {

    ListView listView;
    View closeButton;
    View buttonContainer;
    ActionSet actions;
    View contentView;
    Bundle extras;
    /**
     * Set once the animated close begins, so repeated back presses, close taps or outside touches
     * send the cancel report and start the hide animation only once; it is never reset.
     */
    boolean dismissing = false;
    /**
     * Null unless setAnchorRect was called, and only then does setupWindow apply x and y offsets.
     */
    Rect anchorRect;
    /**
     * May be null, and every place that calls it checks for that first.
     */
    ActionListener listener;

    /**
     * Sends close-button taps down the same animated, cancel-reporting path as back presses and
     * outside touches.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissWithAnimation();
        }
    };

    /**
     * Parses the actions at once, so a JSON object missing a key that ActionSet reads throws
     * JSONException here; the owner activity is set only when the context is an Activity.
     */
    ActionDialog(final Context context, final JSONObject actionDataObject, final Bundle extrasBundle) throws JSONException {
        super(context);

        actions = new ActionSet(actionDataObject);
        extras = extrasBundle;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    private void dismissWithAnimation() {
        if (!dismissing) {
            dismissing = true;
            // The cancel report goes out as the close starts, not when the window actually goes
            // away.
            actions.reportCancel();
            Animation anim = getHideAnimation();
            // When a subclass returns null, the dialog dismisses at once and the close button gets
            // no animation.
            if (null == anim) {
                dismiss();
            } else {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Posting moves dismiss() to a later message on the current thread's
                        // looper, so the window is not torn down inside the animation callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }
                });
                // Only the hide animation carries the listener, so the timing of the dismiss
                // follows it and not the close-button animation.
                AdAnimations.startAnimation(buttonContainer, anim);
                AdAnimations.startAnimation(closeButton, getCloseAnimation());
            }
        }
    }

    /**
     * Must run before setContentView, because requestWindowFeature fails once content exists; the
     * transparent background removes the default dialog frame behind the custom drawables.
     */
    void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();
        // Offsets count from the position the subclass gravity gives, and without an anchor the
        // window keeps the default position for that gravity.
        if (anchorRect != null) {
            params.y = getOffsetY();
            params.x = getOffsetX();
        }
        window.setAttributes(params);
    }

    /**
     * buildContent must come first, because it assigns listView, closeButton and contentView,
     * which the following lines use.
     */
    void setupContent(final Context context) throws JSONException {
        buildContent();

        listView.setAdapter(createAdapter(context));
        listView.setOnItemClickListener(this);
        // closeButton is null when the layout type is neither 0 nor 1, because buildContent adds a
        // close button only for those two types.
        if (null != closeButton) {
            closeButton.setOnClickListener(closeClickListener);
        }

        setOnShowListener(this);
        setOnDismissListener(this);

        setContentView(contentView);
    }

    /**
     * Copies the rectangle so later changes by the caller do not move the dialog; it is read only
     * in setupWindow and getOffsetX, so it must be set before setupWindow.
     */
    void setAnchorRect(final Rect anchor) {
        anchorRect = new Rect(anchor);
    }

    void setListener(final ActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Labels and actions come from one list in one order, so adapter positions index straight into
     * actions.getActions().
     */
    ActionAdapter createAdapter(final Context context) {
        return new ActionAdapter(context, getActionLabels());
    }

    /**
     * For layout 1 the column holds the close button, then the container with the tail above the
     * list and an 8dp top margin. For layout 0 it holds the container with the list then the tail
     * and an 8dp bottom margin, then the close button. Any other value gives only the list, with
     * no tail and no close button.
     */
    void buildContent() {
        /*
        Строит вид окна и сохраняет его в contentView.

        Вид окна содержит 3 вида с id:
        контейнер кнопки - id: 4
        список кнопок - id: 5
        кнопку закрытия - id: 3
         */
        final Context context = getContext();
        // 1: tail image above the list, 0: tail image below the list
        int layout = getLayoutType();

        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(android.R.color.transparent);

        if (1 == layout) {
            AdResources.addCloseButton(context, linearLayout);
        }

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setBackgroundResource(android.R.color.transparent);
        // Ids 4 and 5 are set so the lookups at the end of this method can find these views again
        // inside contentView.
        innerLayout.setId(4);

        ListView list = new ListView(context);
        list.setId(5);
        list.setDivider(AdResources.Drawables.createDivider(context.getResources()));
        list.setBackgroundDrawable(AdResources.Drawables.createListBackground(context));
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setVerticalScrollBarEnabled(false);
        list.setHorizontalScrollBarEnabled(false);
        list.setSelector(AdResources.Drawables.createSelector());
        // Set after setDivider, which replaces the divider height with the drawable's own height,
        // so the 1px height takes effect.
        list.setDividerHeight(1);

        ImageView tailImageView = new ImageView(context);
        tailImageView.setId(6);
        tailImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        tailImageView.setAdjustViewBounds(true);
        // The tail image is decoded from embedded PNG data, and layouts 0 and 1 each use their own
        // bitmap.
        if (0 == layout) {
            Bitmap bmp = AdHelpers.decodeBase64Bitmap("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABkAAAAMCAYAAACX8hZLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyNpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjQ5OURDNkVDRjMxQjExRTNCRTc1QTgxNjNBMTdBMDI5IiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjQ5OURDNkVERjMxQjExRTNCRTc1QTgxNjNBMTdBMDI5Ij4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NDk5REM2RUFGMzFCMTFFM0JFNzVBODE2M0ExN0EwMjkiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NDk5REM2RUJGMzFCMTFFM0JFNzVBODE2M0ExN0EwMjkiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz5TKF24AAAA80lEQVR42rSSIQ+CUBSFHzY3leKfMdlMNqPNarVa/RdU/gCVRHEjkUgEAsFAcGODTR5P72Hvbc69yfOpZ7u743LO+TYGY4xNiqI43f8g9KKfho1o3DzPj3QXP+oX6EOv7O/l4JBl2YEM/EsAR48EOEwjN03TPRlbS0CLvAS8lZskyU4Icfvo+5AfORMAI38PiuN4S8HaEFDDbwRQEAmaRVG0oYJqAFDBB7/MmUMUKAzDddd1Vx0Ad7xXACuIAgVBsKLC8gVQ4v4MsIbI4NT3/SXn/NL/o7TxjLvGawdRIM/zFk3TnLF1AGPIgMY0c7mN9RBgAD8fiP/bC5NYAAAAAElFTkSuQmCC");
            tailImageView.setImageBitmap(bmp);
        } else
            if (1 == layout) {
            Bitmap bmp = AdHelpers.decodeBase64Bitmap("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABkAAAAMCAYAAACX8hZLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyNpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjQ5REQ3NUMxRjMxQjExRTNCRTc1QTgxNjNBMTdBMDI5IiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjQ5REQ3NUMyRjMxQjExRTNCRTc1QTgxNjNBMTdBMDI5Ij4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NDlERDc1QkZGMzFCMTFFM0JFNzVBODE2M0ExN0EwMjkiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NDlERDc1QzBGMzFCMTFFM0JFNzVBODE2M0ExN0EwMjkiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz6izjSQAAAA70lEQVR42rSSLw+CUBTFQZObil/HZDPZjDar1Wr1W1D5AlQSxY1EIhEILxgMbm6yyeNd79lwYwr6nuhvu3u7f845Y6NvmTHgmnARl7S6QEQvxYxc153meX7Ai77prro1D4Gh53kzKeWRe8KLvi3IOIQZ+74/L8vyRDXQY459pxAYBEGwYMMzNYA59s9B2iEQhmG4VEpd6A3Y464epIsTRdGKDa6kAe5wD51uiBPH8ZqFNzIA99BB/zEgSZINawr6jgL6tiAbizRNt/hDqRsSPlWQ/QjoYZBl2Q5fTb9Bwa8Kgr81FELs6Q/AF/53AQYAyWCK8EkhSU0AAAAASUVORK5CYII=");
            tailImageView.setImageBitmap(bmp);
        } else {
            // The null view is never added, because the placement branch below adds only the list
            // for other layout types.
            tailImageView = null;
        }

        if (1 == layout) {
            innerLayout.addView(tailImageView, AdResources.Layouts.tailLayoutParams(context));
            innerLayout.addView(list, AdResources.Layouts.listLayoutParams(context));
        } else if (layout == 0) {
            innerLayout.addView(list, AdResources.Layouts.listLayoutParams(context));
            innerLayout.addView(tailImageView, AdResources.Layouts.tailLayoutParams(context));
        } else {
            innerLayout.addView(list, AdResources.Layouts.listLayoutParams(context));
        }

        LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        innerLayoutParams.gravity = Gravity.CENTER;
        // The 8dp margin is turned into pixels (16px if dpToPx doubles at that density) and
        // separates the container from the close button on the side where the button sits.
        int bottomMargin = DisplayUtils.dpToPx(context, 8.0F);
        if (1 == layout) {
            innerLayoutParams.setMargins(0, bottomMargin, 0, 0);
        } else {
            innerLayoutParams.setMargins(0, 0, 0, bottomMargin);
        }
        linearLayout.addView(innerLayout, innerLayoutParams);
        if (layout == 0) {
            AdResources.addCloseButton(context, linearLayout);
        }

        contentView = linearLayout;
        // Views are looked up by id rather than kept from the locals so that the close button made
        // inside AdResources.addCloseButton is found too; if no view has id 3, closeButton is
        // null.
        buttonContainer = contentView.findViewById(4);
        listView = (ListView) contentView.findViewById(5);
        closeButton = contentView.findViewById(3);

        // Skipped when no color extra is present or when no close button exists.
        Integer closeColor = getCloseColor();
        if (closeColor != null && closeButton != null) {
            closeButton.setBackgroundColor(closeColor.intValue());
        }
    }

    /**
     * Returns a boxed value so a missing key can be told apart from a stored color of 0; the
     * result is null when extras is null or lacks the key.
     */
    Integer getCloseColor() {
        return extras != null && extras.containsKey("extra_close_color")
                ? Integer.valueOf(extras.getInt("extra_close_color")) : null;
    }

    abstract int getGravity();

    List<String> getActionLabels() {
        List<String> labels = new ArrayList<String>();

        for (NativeAdItem actionItem : actions.getActions()) {
            labels.add(actionItem.getDescription());
        }

        return (labels);
    }

    /**
     * Centres a 230dp-wide box on the anchor, since subtraction binds tighter than >> and the
     * result is (width - w) halved and rounded down, plus left. With w of 460px and an anchor at
     * left 100 with width 600, (600-460)>>1 is 70 and the result is 170. A narrower anchor gives a
     * negative half, so the box starts left of the anchor.
     */
    int getOffsetX() {
        int w = DisplayUtils.dpToPx(getContext(), 230.0F);
        return (anchorRect.width() - w >> 1) + anchorRect.left;
    }

    abstract int getOffsetY();

    abstract Animation getHideAnimation();

    abstract Animation getShowAnimation();

    abstract Animation getCloseAnimation();

    abstract Animation getButtonAnimation();

    abstract int getLayoutType();

    /**
     * Runs for every dismissal, whether from an item click or from the animated close, so
     * onDismissed fires in both cases.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        com.yandex.metrica.ads.utils.logger.Logger.log();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * The position indexes the filtered actions list. The dialog closes without animation and
     * without the cancel report, and dismissing stays false.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        actions.performAction(getContext(), position, listener);
        dismiss();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean value;
        // Back is consumed here without calling super, so the default back handling never runs and
        // the close always takes the animated path.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            dismissWithAnimation();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }

        return value;
    }

    /**
     * The click report URL is sent when the dialog appears, not when a row is tapped; the
     * animations start before the listener hears onShown.
     */
    @Override
    public void onShow(final DialogInterface dialog) {
        com.yandex.metrica.ads.utils.logger.Logger.log();
        actions.reportClick();
        AdAnimations.startAnimation(buttonContainer, getShowAnimation());
        AdAnimations.startAnimation(closeButton, getButtonAnimation());

        if (listener != null) {
            listener.onShown();
        }
    }

    /**
     * Only ACTION_UP is tested, and down and move events go to the default handling.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean value;
        if (MotionEvent.ACTION_UP == event.getAction()) {
            Rect rect = new Rect();
            // The decor view's hit rectangle is compared with the event coordinates cut to int. A
            // rect from 0,0 to 460,300 and an up event at 500,100 counts as outside and starts the
            // animated close.
            getWindow().getDecorView().getHitRect(rect);
            boolean isOutside = !rect.contains((int) event.getX(), (int) event.getY());
            if (isOutside) {
                dismissWithAnimation();
                value = true;
            } else {
                value = super.onTouchEvent(event);
            }
        } else {
            value = super.onTouchEvent(event);
        }

        return value;
    }

    /**
     * onActionClicked receives the chosen item's action URL and the dialog's context from
     * ActionSet.performAction, after the reports have been sent.
     */
    static interface ActionListener {

        void onShown();

        void onDismissed();

        void onActionClicked(String url, Context context);
    }

    /**
     * Kept non-static because rows read icons, URLs and types from the enclosing dialog's actions.
     */
    class ActionAdapter extends ArrayAdapter<String> {

        public ActionAdapter(final Context context, final List<String> objects) {
            // The -1 resource id is never inflated, because getView is overridden and builds rows
            // in code.
            super(context, -1, objects);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            /*
             Строит вид элемента списка действий:
              - иконка - id: 7
              - подпись - id: 8
             */
            View view = convertView;
            // A row is built and given a holder only when no recycled view is offered. Everything
            // after this block is rebound on every call, because recycled rows keep the previous
            // item's icon, gravity, color and background.
            if (null == view) {
                Context context = getContext();
                LinearLayout itemLayout = new LinearLayout(context);
                view = itemLayout;
                int height = DisplayUtils.dpToPx(context, 40.0F);
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        height));
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                int padding = DisplayUtils.dpToPx(context, 4.0F);
                itemLayout.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(DisplayUtils.dpToPx(context, 2.0F), 0, 0, 0);
                ImageView iconView = new ImageView(context);
                iconView.setAdjustViewBounds(true);
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView.setId(7);
                // Stays hidden until bound, and binding shows it only when the item has an icon.
                iconView.setVisibility(View.GONE);
                itemLayout.addView(iconView, params);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                TextView textView = new TextView(context, null, android.R.style.Widget_TextView);
                textView.setId(8);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setMaxLines(1);
                textView.setSingleLine(true);
                textView.setHorizontallyScrolling(false);
                textView.setHorizontalFadingEdgeEnabled(false);
                textView.setVerticalScrollBarEnabled(false);
                textView.setVerticalFadingEdgeEnabled(false);
                textView.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));

                int space = DisplayUtils.dpToPx(context, 8.0F);
                textView.setPadding(space, 0, space, 0);
                itemLayout.addView(textView, params);

                // The holder is stored in the row tag so later binds skip findViewById.
                ActionViewHolder holder = new ActionViewHolder();
                holder.title = (TextView) view.findViewById(8);
                holder.icon = (ImageView) view.findViewById(7);
                view.setTag(holder);
            }

            ActionViewHolder holder = (ActionViewHolder) view.getTag();
            holder.title.setText(actions.getActions().get(position).getDescription());
            Bitmap bmp = actions.getActions().get(position).getIcon();
            holder.icon.setImageBitmap(bmp);
            // Without an icon, the title is centred across the whole row instead of sitting on the
            // left beside the icon.
            if (null != bmp) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.title.setGravity(Gravity.CENTER);
            }
            TextView title = holder.title;
            NativeAdItem action = actions.getActions().get(position);
            // A row gets the link color when UrlUtils sees its URL as a web or download URL, or
            // when the item's type is url or download; otherwise the text is black.
            boolean isUrl = UrlUtils.isWebUrl(action.getActionUrl());
            isUrl |= action.isType("url");
            boolean isDownload = UrlUtils.isDownloadUrl(action.getActionUrl());
            isDownload |= action.isType("download");
            if (isDownload | isUrl) {
                title.setTextColor(AdResources.Colors.linkColor);
            } else {
                title.setTextColor(Color.BLACK);
            }
            // The first argument is nonzero only for the first row and the second only for the
            // last. With three rows, position 0 gets (rad, 0), position 2 matches --count == 2 and
            // gets (0, rad), and position 1 gets (0, 0); a single row gets both. The decrement
            // changes only the local copy of count.
            int count = actions.getActionCount();
            Context context = view.getContext();
            int rad = DisplayUtils.dpToPx(context, 3.0F);
            view.setBackgroundDrawable(
                    0 == position && 1 == count ? AdResources.Drawables.createItemBackground(rad, rad) :
                    0 == position ? AdResources.Drawables.createItemBackground(rad, 0) :
                    --count == position ? AdResources.Drawables.createItemBackground(0, rad) :
                    AdResources.Drawables.createItemBackground(0, 0));
            return view;
        }
    }

    /**
     * Caches a row's title and icon views so binding does not look them up again.
     */
    static class ActionViewHolder {

        TextView title;
        ImageView icon;
    }
}
