/*
 * Shows a round countdown: a semi-transparent black disc over a white arc, with the remaining time
 * as centred text. The constructor fixes the total duration and starts with a full circle. Each
 * updateElapsed call then recomputes the time left, rewrites the text and shrinks the arc in
 * proportion.
 */
package com.sponsorpay.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sponsorpay.view.SPDrawableLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CountdownView extends SPDrawableLayout {

	private CountdownArcDrawable mArcDrawable;
	private TextView mTimeText;
	private Long durationMillis;
	private float degreesPerMillis;

	public CountdownView(Context context, Long durationMillis) {
		super(context);
		this.durationMillis = durationMillis;
		// Scales time left to arc degrees; for a 10000 ms duration this is 0.036 degrees per
		// millisecond.
		this.degreesPerMillis = 360f / this.durationMillis;
		mTimeText = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTimeText.setLayoutParams(layoutParams);
		mTimeText.setGravity(Gravity.CENTER);
		mTimeText.setText(formatTime(this.durationMillis));
		mTimeText.setTextColor(Color.WHITE);
		mTimeText.setContentDescription("countdownTextView");

		int dp = getPixelsFromDip(30);

		GradientDrawable backDrawable = new GradientDrawable();
		backDrawable.setColor(Color.BLACK);
		backDrawable.setShape(GradientDrawable.OVAL);
		backDrawable.setAlpha(128);
		backDrawable.setSize(dp, dp);
		backDrawable.setUseLevel(false);

		mArcDrawable = new CountdownArcDrawable();
		mArcDrawable.setSweepAngle(360f);

		// LayerDrawable paints in array order, so the half-transparent oval (alpha 128 of 255) is
		// drawn over the arc.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
				mArcDrawable, backDrawable });
		setDrawableToImageView(layerDrawable);

		addView(mTimeText);

		setContentDescription("countdownView");

	}

	private static String formatTime(long millis) {
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

		// At a minute or more the text is m:ss, e.g. 75000 ms gives "1:15", with minutes taken
		// modulo 60. Below that only whole seconds show, e.g. 45999 ms gives "45".
		if (seconds > 59) {
			return String.format(
				Locale.ENGLISH,
				"%d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis)
					% TimeUnit.HOURS.toMinutes(1), // minutes
				seconds % TimeUnit.MINUTES.toSeconds(1) // seconds
			);
		} else {
			return Long.valueOf(seconds).toString();
		}
	}

	public void updateElapsed(long elapsedMillis) {
		long timeLeftMillis = durationMillis - elapsedMillis;
		// Once elapsed time passes the duration, the text and arc keep their last values.
		if (timeLeftMillis < 0) {
			return;
		}
		mTimeText.setText(formatTime(timeLeftMillis));
		// For example, 7500 ms left of 10000 gives a 270 degree arc.
		float sweep = timeLeftMillis * degreesPerMillis;
		mArcDrawable.setSweepAngle(sweep);
	}

}
