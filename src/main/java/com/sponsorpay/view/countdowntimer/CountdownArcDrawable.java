/*
 * Draws a white two-pixel stroked arc inside the drawable's bounds, starting at twelve o'clock and
 * running counterclockwise by a settable angle. Each angle change asks for a redraw, so an owner
 * animates the arc by calling the setter repeatedly.
 */
package com.sponsorpay.view.countdowntimer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CountdownArcDrawable extends Drawable{

	private float sweepAngle;
	private Paint paint;

	public CountdownArcDrawable() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(Math.round(1.5f));
		paint.setStyle(Style.STROKE);
	}

	public void setSweepAngle(float sweepAngle) {
		if (this.sweepAngle >= 0) {
			this.sweepAngle = sweepAngle;
			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// A negative sweep runs the arc counterclockwise from -90 degrees, the top of the bounds.
		canvas.drawArc(new RectF(getBounds()), -90f, -sweepAngle, false, paint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

}
