package com.welberex.offerlib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of downloaded media over DiskLruCache: one file per key, the least recently used
 * dropped beyond the size limit. Keys are lower-case hex hashes of the media URLs.
 */
public class SimpleDiskCache {

	/**
	 * Each entry holds a single value, always written and read at index 0.
	 */
	private static final int VALUE_COUNT = 1;
	private static final int BUFFER_SIZE = 8192;

	private final DiskLruCache cache;

	private SimpleDiskCache(DiskLruCache cache) {
		this.cache = cache;
	}

	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		return new SimpleDiskCache(DiskLruCache.open(dir, appVersion, VALUE_COUNT, maxSize));
	}

	public boolean contains(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(key);
		if (snapshot == null) {
			return false;
		}
		// The snapshot holds the entry's file open, so it is closed before answering.
		snapshot.close();
		return true;
	}

	public void remove(String key) throws IOException {
		cache.remove(key);
	}

	/**
	 * Stores the whole stream under the key; the stream is read to its end but not closed.
	 */
	public void put(String key, InputStream is) throws IOException {
		// edit gives null while another editor is open on the same key.
		DiskLruCache.Editor editor = cache.edit(key);
		if (editor == null) {
			throw new IOException("Entry " + key + " is being written already");
		}
		try {
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				for (int read; (read = is.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
			} finally {
				// Closing flushes the buffer, so it has to come before commit or the tail of the
				// data is lost.
				out.close();
			}
			editor.commit();
		} catch (IOException e) {
			// Abort drops the half-written value, so a failed put leaves the key as it was.
			editor.abort();
			throw e;
		}
	}

	/**
	 * The image stored under the key, or null when there is none or it does not decode.
	 */
	public BitmapEntry getBitmap(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(key);
		if (snapshot == null) {
			return null;
		}
		try {
			// decodeStream gives null for data that is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			return bitmap != null ? new BitmapEntry(bitmap) : null;
		} finally {
			snapshot.close();
		}
	}

	public static class BitmapEntry {

		private final Bitmap bitmap;

		public BitmapEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
