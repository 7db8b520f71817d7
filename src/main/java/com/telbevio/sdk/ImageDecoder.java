package com.telbevio.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes images no larger than they are shown.
 */
public final class ImageDecoder {

	private ImageDecoder() {
	}

	public static final class BitmapDecoder {

		/**
		 * The largest power of two by which the image of the measured options can be sampled and
		 * still cover width x height: in both sides when cover is true, else in one of them.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height, boolean cover) {
			int sample = 1;
			// For 2000x400 into 200x200, cover gives 2 (1000x200). Otherwise the result is 8,
			// since at 4 the width of 500 still covers one side.
			while (cover ? options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height
					: options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			return sample;
		}
	}

	public static final class Bitmaps {

		/**
		 * The drawable resId sampled and scaled to fit width x height (FIT_CENTER keeps its
		 * proportions, any other scale type fills the size); null if it cannot be decoded.
		 */
		public static Bitmap decodeResource(Resources resources, int width, int height, int resId,
				BitmapFactory.Options options, ImageView.ScaleType scaleType) {
			// The first pass reads only the size; no pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, options);
			// Zero or negative bounds mean the resource could not be read as an image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// Sampling keeps both sides at or above the target; the scaling below brings it to the
			// exact size.
			options.inSampleSize = BitmapDecoder.calculateInSampleSize(options, width, height, true);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
			if (bitmap == null) {
				return null;
			}
			if (scaleType == ImageView.ScaleType.FIT_CENTER) {
				float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				// For 400x200 into 100x100, the scale is 0.25, giving 100x50. The max of 1 keeps a
				// very thin image from getting a zero side, which createScaledBitmap rejects.
				width = Math.max(1, Math.round(bitmap.getWidth() * scale));
				height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			}
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
	}
}
