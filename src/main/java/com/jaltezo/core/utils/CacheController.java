/*
 * Callback that ImageCache's download thread calls with either the finished bitmap or the failure.
 */
package com.jaltezo.core.utils;

import android.graphics.Bitmap;

public interface CacheController {
	public void processNewImage(Bitmap image);
	public void processError(Throwable error);
}
