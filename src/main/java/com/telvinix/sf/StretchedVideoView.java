package com.telvinix.sf;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Full-screen video over the game view. A video is a file of its own, a stored entry of the main
 * or patch expansion zip, or a slice of game.pack; a slice is copied to the cache and played
 * from there.
 */
public class StretchedVideoView extends VideoView {
	private static final String TAG = "sf";
	private static float sVolume = 1f;
	private static MediaPlayer sPlayer;

	private String mGamePackObbPath;
	private int mGamePackObbOffset;

	public StretchedVideoView(Context context) {
		super(context);
	}

	/**
	 * The patch zip wins over the main zip, and both over a file in the external files dir. Null
	 * when the resource is nowhere.
	 */
	public static String getResourcesFileName(String fileName) {
		for (String obb : new String[] { MainActivity.getPatchExpansionFileName(),
				MainActivity.getMainExpansionFileName() }) {
			if (findEntry(obb, fileName) != null) {
				return obb;
			}
		}
		File file = new File(MainActivity.self().getExternalFilesDir(), fileName);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public static int getResourcesOffset(String fileName) {
		String path = getResourcesFileName(fileName);
		long[] entry = path != null ? findEntry(path, fileName) : null;
		// 0 also for a file of its own, whose data starts at its first byte. The cast holds only
		// for offsets below 2^31.
		return entry != null ? (int) entry[0] : 0;
	}

	public static void setGlobalVolume(float volume) {
		sVolume = volume;
		if (sPlayer != null) {
			sPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Walks the local headers of a zip and gives the data offset and size of a stored entry, or
	 * null when the file is no zip or holds no such entry.
	 */
	private static long[] findEntry(String zipPath, String name) {
		if (zipPath == null || zipPath.length() == 0) {
			return null;
		}
		try {
			RandomAccessFile file = new RandomAccessFile(zipPath, "r");
			try {
				long pos = 0;
				byte[] header = new byte[30];
				// Every local header has 30 fixed bytes before the name and extra field. The walk
				// stops at the first block that is not one, such as the central directory.
				while (pos + 30 <= file.length()) {
					file.seek(pos);
					file.readFully(header);
					// The zip local file header signature, read little-endian.
					if (le(header, 0, 4) != 0x04034b50L) {
						break;
					}
					// Offset 18 is the compressed size, which is also the data size of a stored
					// entry.
					long size = le(header, 18, 4);
					int nameLength = (int) le(header, 26, 2);
					byte[] entryName = new byte[nameLength];
					file.readFully(entryName);
					// Data follows the 30-byte header, the name and the extra field, whose length
					// is at 28. For example, a 9-byte name with no extra at pos 0 puts the data at
					// 39.
					long data = pos + 30 + nameLength + le(header, 28, 2);
					// Method 0, stored, only: a compressed entry could not be played from its
					// offset.
					if (le(header, 8, 2) == 0 && name.equals(new String(entryName, "UTF-8"))) {
						return new long[] { data, size };
					}
					pos = data + size;
				}
			} finally {
				file.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "can't read " + zipPath + ": " + e.getMessage());
		}
		return null;
	}

	private static long le(byte[] bytes, int offset, int length) {
		long value = 0;
		// Little-endian: the bytes 50 4b 03 04 give 0x04034b50.
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}

	public void setGamePackObbPath(String path) {
		mGamePackObbPath = path;
	}

	public void setGamePackObbOffset(int offset) {
		mGamePackObbOffset = offset;
	}

	/**
	 * filePath names the video; offset and diskSize place it in game.pack when it is no resource
	 * of its own. videoPath and videoOffset are what getResourcesFileName/Offset gave for it.
	 */
	public void setVideoPath(String filePath, int offset, int diskSize, String videoPath,
			int videoOffset) {
		// A videoPath that holds no such entry, including one that is no zip, is taken as the
		// video's own file and played directly.
		long[] entry = videoPath != null ? findEntry(videoPath, filePath) : null;
		if (videoPath != null && entry == null) {
			setVideoPath(videoPath);
			return;
		}
		String source = entry != null ? videoPath : mGamePackObbPath;
		// The game.pack slice starts offset bytes past where game.pack begins in its obb, and is
		// diskSize bytes long.
		long start = entry != null ? entry[0] : mGamePackObbOffset + offset;
		long length = entry != null ? entry[1] : diskSize;
		// Every slice goes to the same cache file, so a new video overwrites the last one.
		File slice = new File(getContext().getCacheDir(), "video");
		try {
			if (source == null) {
				throw new IOException("no game.pack");
			}
			RandomAccessFile in = new RandomAccessFile(source, "r");
			FileOutputStream out = new FileOutputStream(slice);
			try {
				in.seek(start);
				byte[] buffer = new byte[64 * 1024];
				// A source shorter than length ends the copy early, keeping what was read.
				while (length > 0) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
					if (read < 0) {
						break;
					}
					out.write(buffer, 0, read);
					length -= read;
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "can't read video " + filePath + ": " + e.getMessage());
		}
		setVideoPath(slice.getAbsolutePath());
	}

	/**
	 * The player is kept when prepared, so the global volume reaches it.
	 */
	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Static, so setGlobalVolume reaches the last prepared player of any view.
				sPlayer = mp;
				mp.setVolume(sVolume, sVolume);
				listener.onPrepared(mp);
			}
		});
	}

	@Override
	public void stopPlayback() {
		// Cleared first, so a later volume change never reaches a stopped player.
		sPlayer = null;
		super.stopPlayback();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the space offered, not the video's aspect ratio as VideoView does, which is
		// what stretches the video.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}
}
