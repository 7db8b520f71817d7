/*
 * Draws an overlay over a linear video ad: a translucent top bar holding countdown text on the
 * left and a click-through button on the right, plus a skip button. The skip button is placed from
 * configured dp coordinates, or in the bottom-right corner when those do not fit the screen.
 * Callers bind an adapter with `bindAd`, optionally set a click-through with `setClickThrough`,
 * then call `show`. `show` decides from adapter features and configuration which parts are enabled
 * and starts a tick that repeats every 250 ms. Each tick reads the adapter's remaining times and
 * posts text changes through a `Handler` shared by all instances. `reset` hides everything and
 * unbinds the adapter.
 */
package com.facebook.ssp.internal.adapters.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ssp.internal.adapters.AdapterFeature;
import com.facebook.ssp.internal.adapters.InstreamAdAdapter;
import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.AdapterConfiguration;
import com.facebook.ssp.internal.util.StringUtils;

public class LinearSkinView extends RelativeLayout {

    /**
     * Receives the stored click URL when the click-through button is pressed.
     */
    public interface ClickThroughListener {
        public void onClickThrough(String url);
    }

    /**
     * Static, so every instance posts through one `Handler`, which is bound to the `Looper` of the
     * thread that initialises this class.
     */
    private static Handler handler = new Handler();

    private InstreamAdAdapter adapter;
    private AdapterConfiguration configuration;

    private TextView clickthroughView, countdownView;
    private ViewGroup adContainer;

    /**
     * Fill the `{ADINDEX}` and `{ADSTOTAL}` placeholders; the index message is used only when
     * `adsTotal` is above 1.
     */
    private int adIndex = 0, adsTotal = 0;
    /**
     * Last whole-second value shown, so a tick whose value has not changed skips rebuilding the
     * text.
     */
    private int remainingSeconds = 0;

    private boolean countdownEnabled = false;
    private boolean clickEnabled = false;

    private String clickUrl;
    private final ButtonEdgeDrawable buttonBackground = new ButtonEdgeDrawable();

    private ClickThroughListener clickListener;

    /**
     * Makes the skip message be set once per ad; `reset` clears it for the next ad.
     */
    private boolean skipNotified = false;
    private SkipButton skipButton;

    public LinearSkinView(Context context, AdapterConfiguration configuration) {
        super(context);
        buildLayout(configuration);
    }

    /**
     * Splits seconds into minutes and two-digit seconds, for example 125 gives 2 and 5, shown as
     * "2:05", and 70 gives "1:10".
     */
    private String formatTime(int seconds) {
        int minutes = seconds / 60;
        seconds = (seconds % 60);
        return minutes + ":" + ((seconds > 9) ? seconds : "0" + seconds);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildLayout(AdapterConfiguration configuration) {
        Debug.v("Building UI elements for Linear Skin");

        // The whole skin stays hidden until `show`, and the top bar until `show` finds a part that
        // needs it.
        setVisibility(View.GONE);
        this.configuration = configuration;

        RelativeLayout.LayoutParams params;

        adContainer = new RelativeLayout(getContext());
        // Translucent black behind the countdown and click-through texts.
        adContainer.setBackgroundColor(0x99000000);
        adContainer.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(adContainer, params);

        countdownView = new TextView(getContext());
        countdownView.setTextColor(Color.LTGRAY);
        countdownView.setTextSize(14);
        countdownView.setPadding(22, 14, 22, 14); // TODO - in dp!
        countdownView.setText("");
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adContainer.addView(countdownView, params);

        clickthroughView = new TextView(getContext());
        clickthroughView.setTextColor(Color.LTGRAY);
        clickthroughView.setTextSize(14);
        clickthroughView.setPadding(22, 14, 22, 14); // TODO - in dp!
        clickthroughView.setText("");

        // `setBackgroundDrawable` serves versions before API 16 and `setBackground` serves API 16
        // and later; the `TargetApi` annotation covers the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            clickthroughView.setBackgroundDrawable(buttonBackground);
        } else {
            clickthroughView.setBackground(buttonBackground);
        }

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adContainer.addView(clickthroughView, params);

        skipButton = new SkipButton(getContext());
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A skip needs the adapter to report the ad as skippable and the skip offset to
                // have elapsed; any earlier press is only logged.
                boolean mAdIsSkippable = adapter.isAdSkippable() && (adapter.getAdSkippableRemainingTime() <= 0);
                if (mAdIsSkippable) {
                    Debug.i("User has skipped at " + adapter.getAdRemainingTime() + " milliseconds to finish");
                    adapter.skipAd();
                } else {
                    Debug.i("User has clicked but ad is not skippable yet! skippable at " + adapter.getAdRemainingTime() + "milliseconds left!");
                }
            }
        });

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final float scale = displayMetrics.density;
        int width;
        int height;
        // Configured values are in dp and are scaled by density into pixels, with offsets used as
        // the size. For example, at density 2 a horizontal position of 10 and offset of 40 give a
        // 20 px left margin and an 80 px width.
        if (fitsSkipLayout(displayMetrics)) {
            int hPos = (int) (configuration.getSkipLayoutHorizontalPosition() * scale);
            int hOff = (int) (configuration.getSkipLayoutHorizontalOffset() * scale);
            int vPos = (int) (configuration.getSkipLayoutVerticalPosition() * scale);
            int vOff = (int) (configuration.getSkipLayoutVerticalOffset() * scale);

            width = hOff;
            height = vOff;

            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(hPos, vPos, 0, 0);
        } else {
            width = LayoutParams.WRAP_CONTENT;
            height = LayoutParams.WRAP_CONTENT;

            params = new RelativeLayout.LayoutParams(width, height);
			/*
			 *  we want skip button to be in bottom right corner
			 */
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Raw pixel margins: the button is pushed 8 px past the right edge and sits 60 px
            // above the bottom.
            params.setMargins(0, 0, -8, 60);
        }

        addView(skipButton, params);
    }

    /**
     * Checks the configured box in dp against the screen size in dp, which is pixels divided by
     * density. For example, 1080 px at density 3 is 360 dp, so a position of 300 with an offset of
     * 50 fits (350) and a position of 320 does not (370). Negative positions and non-positive
     * offsets are rejected.
     */
    private boolean fitsSkipLayout(final DisplayMetrics displayMetrics) {
        int hPos = configuration.getSkipLayoutHorizontalPosition();
        int hOff = configuration.getSkipLayoutHorizontalOffset();
        int vPos = configuration.getSkipLayoutVerticalPosition();
        int vOff = configuration.getSkipLayoutVerticalOffset();

        if (hPos >= 0
                && hOff > 0
                && (hPos + hOff <= displayMetrics.widthPixels / displayMetrics.density)
                && vPos >= 0
                && vOff > 0
                && (vPos + vOff <= displayMetrics.heightPixels / displayMetrics.density)) return true;

        return false;
    }

    private void updateCountdown() {
        if (countdownEnabled && adapter != null) {
            // Rounds up, so 4001 ms shows 5 and exactly 4000 ms shows 4; the value reaches 0 only
            // when no time remains.
            int secondsLeft = (int) Math.ceil(adapter.getAdRemainingTime() / 1000.0f);
            if (remainingSeconds == secondsLeft) {
                return; // no change
            }
            remainingSeconds = secondsLeft;

            boolean hasIndexMsg = adsTotal > 1 && !StringUtils.isEmpty(configuration.getIndexMessage());
            boolean hasCountdownMsg = !StringUtils.isEmpty(configuration.getCountdownMessage());
            if (!hasIndexMsg && !hasCountdownMsg) {
                return; // we can't show anything
            }
            // At zero the previously posted text stays visible.
            if (secondsLeft <= 0) {
                return; // too late for showing a countdown
            }

            // Only one message is used, or both joined by a space, before literal placeholder
            // replacement. For example, an index message "Ad {ADINDEX} of {ADSTOTAL}" and a
            // countdown message "{COUNTDOWNTIME}" with index 1, total 3 and 75 s left give "Ad 1
            // of 3 1:15".
            final String text = ((hasIndexMsg ? configuration.getIndexMessage() : "") + (hasIndexMsg && hasCountdownMsg ? " " : "") + (hasCountdownMsg ? configuration.getCountdownMessage() : ""))
                    .replace("{COUNTDOWN}", String.valueOf(secondsLeft))
                    .replace("{COUNTDOWNTIME}", formatTime(secondsLeft))
                    .replace("{ADINDEX}", String.valueOf(adIndex))
                    .replace("{ADSTOTAL}", String.valueOf(adsTotal));

            // Posted through the handler so the view is changed on the handler's thread rather
            // than inside the tick.
            handler.post(new Runnable() {
                public void run() {
                    countdownView.setText(text);
                }
            });
        }
    }

    /**
     * Called only from the tick, which has already checked that the adapter is set.
     */
    private void updateSkipButton() {
        if (adapter.isAdSkippable()) {
            int secondsLeft = (int) Math.ceil(adapter.getAdSkippableRemainingTime() / 1000.0f);
            if (secondsLeft <= 0) {
                // ad has become skippable, update the button to show corresponding text
                if (!skipNotified) {
                    Debug.d("Ad becomes skippable");
                    skipNotified = true;
                    // With a layout skin the button text is never changed, and `show` also keeps
                    // the button hidden.
                    if (!configuration.isLayoutSkin()) {
                        handler.post(new Runnable() {
                            public void run() {
                                skipButton.setText(configuration.getSkipMessage());
                            }
                        });
                    }
                }
            } else if (!configuration.isLayoutSkin()){
                // Unlike the countdown, this text is reposted on every tick even when the number
                // has not changed.
                final String text = configuration.getSkipCountdownMessage()
                        .replace("{COUNTDOWN}", String.valueOf(secondsLeft));
                handler.post(new Runnable() {
                    public void run() {
                        skipButton.setText(text);
                    }
                });
            }
        }
    }

    private void updateClickButton() {
        if (adapter != null && clickEnabled) {
            boolean hasClickUrl = clickUrl != null && clickUrl.length() > 0;
            if (hasClickUrl) {
                Debug.i("Init click button playerHandles=" + configuration.isAppHandlesClick() + ", url=" + clickUrl);

                clickthroughView.setText(configuration.getClickthroughMessage());
                clickthroughView.setVisibility(View.VISIBLE);
                // The listener reads `clickUrl` and `clickListener` when clicked, so a later
                // `setClickThrough` changes what is reported.
                clickthroughView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Debug.v("User has clicked on the learn more button");
                        if (clickListener != null) {
                            clickListener.onClickThrough(clickUrl);
                        }
                    }
                });
            } else {
                Debug.d("Not rendering a clickthru button, creative has no click URL defined");
            }
        }
    }

    /**
     * Restores the state after construction and unbinds the adapter; `bindAd` must be called again
     * before `show`, which dereferences the adapter.
     */
    public void reset() {
        setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);

        clickthroughView.setText("");
        clickthroughView.setVisibility(View.GONE);
        countdownView.setText("");
        adIndex = 0;
        adsTotal = 0;
        remainingSeconds = 0;
        clickthroughView.setOnClickListener(null);
        clickListener = null;
        clickUrl = null;

        countdownEnabled = false;
        clickEnabled = false;

        adapter = null;

        // Removes any pending tick, and the null adapter also stops a tick that is already running
        // from rescheduling.
        stopTicking();
        skipButton.setVisibility(View.GONE);
        skipNotified = false;
    }

    /**
     * New values appear only when the countdown seconds next change, because `updateCountdown`
     * returns early on an unchanged value.
     */
    public void setPodPosition(int index, int slots) {
        this.adIndex = index;
        this.adsTotal = slots;
    }

    /**
     * Stores state only; nothing is shown or ticked until `show`.
     */
    public void bindAd(InstreamAdAdapter adapter, int index, int slots) {
        this.adapter = adapter;
        this.adIndex = index;
        this.adsTotal = slots;
    }

    public void setClickThrough(String url, ClickThroughListener listener) {
        this.clickUrl = url;
        this.clickListener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);

        boolean hasIndexMsg = adsTotal > 1 && !StringUtils.isEmpty(configuration.getIndexMessage());
        boolean hasCountdownMsg = !StringUtils.isEmpty(configuration.getCountdownMessage());

        // The countdown needs the adapter feature and at least one non-empty message; the
        // click-through needs the feature and a non-empty URL.
        countdownEnabled = adapter.supportsFeature(AdapterFeature.COUNTDOWN) && (hasIndexMsg || hasCountdownMsg);
        clickEnabled = adapter.supportsFeature(AdapterFeature.CLICK_BTN) && this.clickUrl != null && clickUrl.length() > 0;

        if (countdownEnabled || clickEnabled) {
            // one of the components needs the lined skin
            adContainer.setVisibility(View.VISIBLE);
        }

        // Hidden first so each `show` re-evaluates skippability; the button stays empty until the
        // first tick sets its text.
        skipButton.setVisibility(View.GONE);
        if (adapter.isAdSkippable()) {
            Debug.d("Linear skipp offset=" + adapter.getAdSkippableRemainingTime());
            if (!configuration.isLayoutSkin()) {
                String text = "";
                skipButton.setText(text);
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        startTicking();
        updateClickButton();
    }

    private boolean tickPosted = false;
    /**
     * Reschedules itself 250 ms ahead before updating, giving about four refreshes a second. The
     * loop ends once the adapter is null or neither the countdown nor skipping applies.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && (countdownEnabled || adapter.isAdSkippable())) {
                postDelayed(tickRunnable, 250);
                updateCountdown();
                updateSkipButton();
            }
        }
    };

    public void startTicking() {
        // `post` runs the first tick on the view's message queue, which then keeps itself going.
        if (!tickPosted && adapter != null && (countdownEnabled || adapter.isAdSkippable())) {
            post(tickRunnable);
        }
    }

    public void stopTicking() {
        tickPosted = false;
        removeCallbacks(tickRunnable);
    }

    private final class ButtonEdgeDrawable extends ColorDrawable {

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // The height is 0 before the text view is laid out, so nothing extra is drawn until
            // then.
            float height = (clickthroughView != null) ? clickthroughView.getHeight() : 0;
            if (height > 0) {
                Paint paint = new Paint();
                paint.setColor(0x99666666);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, 1, height, paint);
            }
        }
    }

}
