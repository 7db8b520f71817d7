/*
 * Draws its text mirrored horizontally: onDraw shifts the canvas right by the view width and
 * scales x by -1, so content drawn at x appears at width minus x.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MirroredTextView extends TextView {

	public MirroredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int translateX = getWidth();
		int translateY = 0;

		canvas.translate(translateX, translateY);
		canvas.scale(-1f, 1f);

		super.onDraw(canvas);
	}
}
