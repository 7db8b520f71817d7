/*
 * Image view that can mirror its drawing along either axis using the scaleX and scaleY XML
 * attributes; both default to 1, which leaves the drawing unchanged.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.telbevio.sdk.ResourceUtils.ResourceLookup;

public class ImageView extends android.widget.ImageView {

	private static final String[] attributeNames = {
			"scaleX", "scaleY"
	};

	private float scaleX = 1f;
	private float scaleY = 1f;

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		int[] indexes = ResourceLookup.getStyleableIds(context, attributeNames);

		TypedArray array = context.obtainStyledAttributes(attrs, indexes);

		for (int i = 0, count = array.getIndexCount(); i < count; i++) {
			int index = array.getIndex(i);

			// Index 0 is scaleX and 1 is scaleY, in the order of attributeNames.
			switch (index) {
				case 0:
					scaleX = array.getFloat(index, 1f);
					break;

				case 1:
					scaleY = array.getFloat(index, 1f);
					break;
			}
		}

		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A negative factor flips that axis about the origin, so the canvas is first shifted by
		// the full size. With scaleX -1 and width 200, content at x 0 lands at 200, and content at
		// 200 lands at 0.
		int translateX = scaleX < 0 ? getWidth() : 0;
		int translateY = scaleY < 0 ? getHeight() : 0;

		canvas.translate(translateX, translateY);

		canvas.scale(scaleX, scaleY);

		super.onDraw(canvas);
	}
}
