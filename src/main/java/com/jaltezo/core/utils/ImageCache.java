/*
 * Process-wide bitmap cache keyed by URL, filled by background threads that download an image,
 * shrink it to fit the screen and store it. Callers check get first and call obtainBitmap on a
 * miss; the thread adds the result and then hands it to the CacheController. A static flag gates
 * loading: any Exception clears it, so later obtainBitmap calls do nothing until
 * setCacheEnabled(true). An Error lowers the size limit and empties the cache instead.
 */
package com.jaltezo.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ImageCache {
	
	protected static final String TAG = "IMAGE CACHE";
	/**
	 * The cache is a shared static map keyed by URL; access is synchronized on the class because
	 * download threads write to it.
	 */
	private static Map<String, Bitmap> map = new HashMap<String, Bitmap>();
	
	/**
	 * Soft limit: add evicts only when the map already holds more than this, so with the limit at
	 * 30 the map settles at 31 entries (31, evict one to 30, put back to 31).
	 */
	private static int cacheSize = 30; 
	private static boolean mCacheEnabled;
	
	public static synchronized void add(String url, Bitmap im){
		Log.i(TAG, "Number images in cache before: " + map.size());
		if(map.size() > cacheSize) {
			cleanOneEntry();
		}
		map.put(url, im);
		Log.i(TAG, "Number images in cache after: " + map.size());
	}
	
	public static synchronized void clean() {
		map.clear();
	}
	
	/**
	 * Runs only under add's class lock; it drops one random key, and with fewer than two entries
	 * it simply clears the map.
	 */
	private static void cleanOneEntry() {
		if(map.size() >= 2) {
			Random rand = new Random();
			String randomKey = (String) map.keySet().toArray()[rand.nextInt(map.size() - 1)];
			map.remove(randomKey);
		} else {
			map.clear();
		}
	}
	
	public static synchronized Bitmap get(String url){
		return map.get(url);
	}
	
	/**
	 * Does nothing while the cache is disabled; each call starts its own thread, so repeated
	 * misses on one URL can start several downloads of it.
	 */
	public static void obtainBitmap(final String url, final CacheController controller, final Context ctx) {
		if(mCacheEnabled) {
			Thread dl = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE); 
						Display display = wm.getDefaultDisplay(); 
						int maxSize = Math.max(display.getHeight(), display.getWidth());
						URLConnection conn = new URL(url).openConnection();
						Bitmap bitmapFromServer = BitmapFactory.decodeStream(conn.getInputStream());
						int imgMax = Math.max(bitmapFromServer.getHeight(), bitmapFromServer.getWidth());
						// Downscale so the larger side fits into 80% of the larger screen side
						double scale = 1.0 * maxSize / imgMax * 0.8;
						Bitmap mScaledBitmap;
						// A scale of 1 or more keeps the decoded bitmap as it is, so images are
						// never enlarged.
						if(scale < 1) {
							int dstWidth = (int) (bitmapFromServer.getWidth() * scale);
							int dstHeight = (int) (bitmapFromServer.getHeight() * scale);
							
							mScaledBitmap = Bitmap.createScaledBitmap(bitmapFromServer, dstWidth, dstHeight, true);
							Log.i(TAG, "Old size: " + bitmapFromServer.getHeight() + " " + bitmapFromServer.getWidth());
							Log.i(TAG, "Hew size: " + mScaledBitmap.getHeight() + " " + mScaledBitmap.getWidth());
							bitmapFromServer.recycle();
						} else {
							mScaledBitmap = bitmapFromServer;
						}
						add(url, mScaledBitmap );
						controller.processNewImage(mScaledBitmap);
					} catch (Exception e) {
						// Clearing the flag stops every later download until something calls
						// setCacheEnabled(true).
						mCacheEnabled = false;
						controller.processError(e);
					} catch (Error e) {
						Log.e(TAG, "Error in cache", e);
						// Each Error lowers the limit by 2 but not below 4: 30, 28, ... 6, 4, then
						// it stays at 4.
						if(cacheSize > 4){
							cacheSize -= 2;
						}
						clean();
						System.gc();
					}
						
				}
			});
			dl.start();
		}
	}

	public static void setCacheEnabled(boolean cacheEnabled) {
		mCacheEnabled = cacheEnabled;
	}
	
}
