/*
 * Base activity that loads the native library, builds the surface view and touch handler, and
 * relays lifecycle, focus and key events to the shared GameThread. The game thread, display
 * metrics and touch handler are static, so they outlive one activity instance and are created
 * once, while self points at the current instance for static helpers. Resume is forwarded only
 * when the activity is both resumed and focused, and mResumed pairs pause with resume so neither
 * is sent twice. It also resolves paths for expansion files, saves and external data.
 */
package com.telvinix.sf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;

public abstract class MainActivity extends Activity {
	private static final String TAG = "TelvinixEngine";
	/**
	 * Set in onCreate and cleared in onDestroy; post does nothing and getExpansionFilesDir returns
	 * an empty string while it is null.
	 */
	private static MainActivity self = null;
	private FrameLayout frameLayout;
	public static GameThread gameThread;
	private GameView gameView = null;
	private int backBufferColorDepth = 32;
	private boolean mHasFocus = true;
	/**
	 * Tracks whether onResume has run since the last onPause, independent of window focus.
	 */
	private boolean mResume = true;
	/**
	 * Records whether resume was last sent to the game; it starts true, so the first onResume
	 * sends nothing.
	 */
	private boolean mResumed = true;
	public static DisplayMetrics metrics;
	private static TouchHandler touchHandler;
	
	private boolean mIsLibraryLoaded = false;

	/**
	 * Builds the obb directory for this package under external storage and creates it if missing.
	 */
	public static String getExpansionFilesDir() {
		String resourcesDir = "";
		if (self != null) {
			resourcesDir = Environment.getExternalStorageDirectory().toString()
					+ "/Android/obb/" + self().getPackageName() + "/";
			File dir = new File(resourcesDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return resourcesDir;
	}

	/**
	 * Keeps the last name starting with "main." that the listing returns and prefixes it with the
	 * directory; the result is an empty string when none is found.
	 */
	public static String getMainExpansionFileName() {
		String mainObbFileName = "";
		String resourcesDir = getExpansionFilesDir();
		File dir = new File(resourcesDir);
		if (dir.exists() && dir.isDirectory()) {
			String[] filenames = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("main.");
				}
			});
			for (String filename : filenames) {
				mainObbFileName = filename;
			}
		}
		if (mainObbFileName.length() > 0) {
			mainObbFileName = resourcesDir + mainObbFileName;
		}
		return mainObbFileName;
	}

	/**
	 * Same lookup as the main file, but for names starting with "patch.".
	 */
	public static String getPatchExpansionFileName() {
		String patchObbFileName = "";
		String resourcesDir = getExpansionFilesDir();
		File dir = new File(resourcesDir);
		if (dir.exists() && dir.isDirectory()) {
			String[] filenames = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("patch.");
				}
			});
			for (String filename : filenames) {
				patchObbFileName = filename;
			}
		}
		if (patchObbFileName.length() > 0) {
			patchObbFileName = resourcesDir + patchObbFileName;
		}
		return patchObbFileName;
	}

	public static boolean isMultitouchSupported() {
		return Build.VERSION.SDK_INT > 4;
	}

	/**
	 * Runs r on the UI thread through the frame layout and drops it when there is no activity or
	 * layout yet.
	 */
	public static void post(Runnable r) {
		if (self != null && self.frameLayout != null) {
			synchronized (self.frameLayout) {
				self.frameLayout.post(r);
			}
		}
	}

	/**
	 * Sends resume only when a pause was sent earlier, so repeated onResume calls and focus gains
	 * resume once.
	 */
	private void resume() {
		if (mResumed == false) {
			mResumed = true;
			if (gameThread != null) {
				MediaManager.onResume();
				gameThread.onResume();
			}
		}
	}

	public static MainActivity self() {
		return self;
	}

	/**
	 * Reuses a game thread that survives from an earlier instance, and each new view gets a fresh
	 * EglHelper through onViewCreated.
	 */
	protected void Init() {
		if (gameThread == null) {
			gameThread = new GameThread();
		}
		frameLayout = new FrameLayout(this);
		setContentView(frameLayout);
		gameView = new GameView(this, touchHandler);
		frameLayout.addView(gameView);
		gameThread.onViewCreated(gameView, touchHandler, backBufferColorDepth);
	}

	/**
	 * Hides the game surface and overlays the given view on the UI thread; removeVideoView
	 * reverses this.
	 */
	public void addVideoView(final View view) {
		post(new Runnable() {
			public void run() {
				self.gameView.setVisibility(View.INVISIBLE);
				self.frameLayout.addView(view);
			}
		});
	}

	/**
	 * From API 8 it uses the platform directory and falls back to internal storage when that is
	 * null. Older levels build the Android/data path by hand and create it.
	 */
	public File getExternalFilesDir() {
		File dir;
		if (Build.VERSION.SDK_INT >= 8) {
			dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getFilesDir();
			}
		} else {
			String pkgName = getPackageName();
			File sdcard = Environment.getExternalStorageDirectory();
			dir = new File(sdcard.getAbsolutePath() + "/Android/data/" + pkgName + "/files");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	public String getSavesFileDir() {
		String saves = getFilesDir().getAbsolutePath() + "/saves/";
		File saveDir = new File(saves);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		return saves;
	}

	protected String getUniqueUserId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public View getView() {
		return frameLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// On failure this shows a final error dialog and onCreate stops here, before any native
		// calls.
		tryLoadLibrary();
		if (!mIsLibraryLoaded) {
			return;
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Metrics and the touch handler are static, so they are filled only on the first creation.
		if (metrics == null) {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		if (touchHandler == null) {
			if (isMultitouchSupported()) {
				touchHandler = new MultiTouchEventHandler(this);
			} else {
				touchHandler = new SingleTouchEventHandler();
			}
		}
		Init();
		if (CAndroidApplication.isDebugAssembly()) {
			Log.w(TAG, "WARNING: SF_DEVELOPMENT is enabled!");
			Toast toast = Toast.makeText(MainActivity.this, "WARNING: SF_DEVELOPMENT is enabled!",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Log.i(TAG, "INFO: SF_DEVELOPMENT is disabled.");
		}
		Log.i(TAG, "INFO: Current arch is " + CAndroidApplication.getArchName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets subclasses react before self is cleared.
		self.onGameStopped();
		self = null;
	}

	public void onError(String errorMessage) {
		onError(errorMessage, false);
	}

	/**
	 * A final error exits the process when its dialog is confirmed or cancelled. A non-final one
	 * has no button and finishes the activity only when cancelled.
	 */
	public void onError(String errorMessage, boolean isFinal) {
		if (isFinal) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage).setTitle("Error")
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
							System.exit(0);
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					});
			AlertDialog errorDialog = builder.create();
			errorDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage).setTitle("Error")
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
			AlertDialog errorDialog = builder.create();
			errorDialog.show();
		}
	}

	protected void onGameStopped() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		if (gameThread != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				gameThread.post(new Runnable() {
					public void run() {
						CAndroidApplication.onBackButton();
					}
				});
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				gameThread.post(new Runnable() {
					public void run() {
						CAndroidApplication.onMenuButton();
					}
				});
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				gameThread.post(new Runnable() {
					public void run() {
						CAndroidApplication.onSearchButton();
					}
				});
			} else {
				processed = super.onKeyDown(keyCode, event);
			}
		}
		return processed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResume = false;
		if (mResumed == true) {
			mResumed = false;
			if (gameThread != null) {
				MediaManager.onPause();
				gameThread.onPause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResume = true;
		if (mHasFocus == true) {
			resume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mHasFocus = hasFocus;
		if (mResume && mHasFocus) {
			resume();
		}
	}

	public void removeVideoView(final View view) {
		post(new Runnable() {
			public void run() {
				self.frameLayout.removeView(view);
				self.gameView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Any value other than 16, 24 or 32 logs an error and becomes 32. It takes effect only if set
	 * before Init passes it to onViewCreated.
	 */
	protected void setBackBufferColorDepth(int colorDepth) {
		switch (colorDepth) {
		case 16:
		case 24:
		case 32:
			break;
		default:
			Log.e("sf", "Error value for screen buffer depth");
			colorDepth = 32;
			break;
		}
		backBufferColorDepth = colorDepth;
	}

	/**
	 * requestExit blocks until the game thread finishes; only then is the activity torn down and
	 * the process ended.
	 */
	public void stopGame() {
		if (gameThread != null) {
			gameThread.requestExit();
		}
		finish();
		onStop();
		onDestroy();
		System.exit(0);
	}

	/**
	 * Loads at most once per instance, and on failure shows a final error dialog that exits the
	 * process when dismissed.
	 */
	protected void tryLoadLibrary() {
		if (!mIsLibraryLoaded) {
			try {
				System.loadLibrary("game");
				mIsLibraryLoaded = true;
			} catch (java.lang.UnsatisfiedLinkError ule) {
				Log.e("Error", "Your device version is no longer supported");
				mIsLibraryLoaded = false;
			} catch (Exception e) {
				Log.e("Error", "Your device version is no longer supported");
				mIsLibraryLoaded = false;
			}
		}
		if (!mIsLibraryLoaded) {
			onError("Sorry, your device is no longer supported!", true);
		}
	}
}
