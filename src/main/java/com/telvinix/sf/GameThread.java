/*
 * Runs the native game loop on its own thread and coordinates it with lifecycle and surface
 * callbacks from the UI thread. A UI-side method sets a BlockingCall's pending flag under mMonitor
 * and waits; the game thread serves the request and wakes the caller. Before the game starts,
 * run() serves only the start and surface requests. After that, handleEvents serves requests,
 * sleeps while paused, then drains queued touch events and posted runnables.
 */
package com.telvinix.sf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class GameThread {
	private static final String LOG_TAG = "GameThread";
	/**
	 * Work posted from other threads is run in FIFO order at the end of handleEvents, guarded by
	 * its own lock rather than mMonitor.
	 */
	private final ArrayList<Runnable> mRunnableQueue = new ArrayList<Runnable>(32);
	/**
	 * Touch copies from the UI thread are consumed by handleEvents, and the queue is cleared on
	 * resume so input from before a pause is dropped.
	 */
	private final ArrayList<GestureMotionEvent> mEventsQueue = new ArrayList<GestureMotionEvent>(32);
	/**
	 * Guards the state flags and is the lock that every BlockingCall waits and notifies on.
	 */
	private final Object mMonitor = new Object();
	private Thread mThread;
	private GameView mView;
	private EglHelper mEglHelper;
	private TouchHandler mTouchHandler;

	private boolean mPaused;
	private boolean mGameRunning;
	private boolean mHaveEglContext;
	private boolean mHaveEglSurface;

	private int mWidth;
	private int mHeight;

	/**
	 * Set once runGame returns; after that BlockingCall.call returns at once, so callbacks never
	 * wait for a thread that no longer serves requests.
	 */
	private boolean mGameStopped;

	private boolean mRequestExit;

	/**
	 * Each step is skipped if already done, so a repeat after surface loss only rebuilds what was
	 * torn down, and the context is created before the surface.
	 */
	private final BlockingCall mRequestSurfaceCreated = new BlockingCall(new Runnable() {
		public void run() {
			if (!mHaveEglContext) {
				mEglHelper.start();
				mHaveEglContext = true;
			}
			if (!mHaveEglSurface) {
				mEglHelper.createBackBufferSurface(mView.getHolder());
				mHaveEglSurface = true;
			}
		}
	});

	private final BlockingCall mRequestStartGame = new BlockingCall(new Runnable() {
		public void run() {
			mGameRunning = true;
		}
	});

	private final BlockingCall mRequestChangeSize = new BlockingCall(new Runnable() {
		public void run() {
			CAndroidApplication.onRenderRectChanged(mWidth, mHeight);
		}
	});

	/**
	 * The context is released too only while paused, so a surface swap while running keeps the
	 * context.
	 */
	BlockingCall mRequestSurfaceDestroyed = new BlockingCall(new Runnable() {
		public void run() {
			if (mHaveEglSurface) {
				mEglHelper.destroySurface();
				mHaveEglSurface = false;
				if (mPaused) {
					mEglHelper.finish();
					mHaveEglContext = false;
				}
			}
		}
	});

	BlockingCall mRequestPause = new BlockingCall(new Runnable() {
		public void run() {
			mPaused = true;
			CAndroidApplication.pause();
		}
	});

	private final BlockingCall mRequestResume = new BlockingCall(new Runnable() {
		public void run() {
			mPaused = false;
			CAndroidApplication.resume();
			synchronized (mEventsQueue) {
				mEventsQueue.clear();
			}
		}
	});

	public GameThread() {
		mThread = new Thread() {
			@Override
			public void run() {
				setName("GameThread");
				GameThread.this.run();
			}
		};
		mThread.start();
	}

	/**
	 * Start is handled first in each pass, but the surface requests in the same pass are still
	 * served before the loop breaks.
	 */
	private void run() {

		synchronized (mMonitor) {
			while (!mGameRunning) {
				mRequestStartGame.handle();
				mRequestSurfaceCreated.handle();
				mRequestSurfaceDestroyed.handle();
				if (mGameRunning) {
					break;
				}
				try {
					mMonitor.wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}

		try {
			runGame();
			// Marked under the monitor so a later BlockingCall.call sees the stopped state and
			// does not block.
			synchronized (mMonitor) {
				mGameRunning = false;
				mGameStopped = true;
			}
			Log.d(LOG_TAG, "game thread exited");
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Error in game thread: " + t.getMessage());
		}
	}

	public void addEvent(GestureMotionEvent e) {
		synchronized (mEventsQueue) {
			mEventsQueue.add(e);
		}
	}

	public String getExternalsFilesDir() {
		return MainActivity.self().getExternalFilesDir().getAbsolutePath();
	}

	public String getFilesDir() {
		return MainActivity.self().getFilesDir().getAbsolutePath();
	}

	public String getResourcesPackagePath() {
		return MainActivity.self().getPackageResourcePath();
	}

	public int[] getScreenSize() {
		return new int[] { mWidth, mHeight };
	}

	public String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * An exit request stops native code and returns before anything else is served. While paused,
	 * each wake serves resume, size and surface requests, and the loop ends once resume clears
	 * mPaused.
	 */
	public void handleEvents() {
		synchronized (mMonitor) {
			if (mRequestExit) {
				CAndroidApplication.stop();
				return;
			}
			mRequestSurfaceCreated.handle();
			mRequestChangeSize.handle();
			mRequestSurfaceDestroyed.handle();
			mRequestPause.handle();

			while (mPaused) {
				try {
					mMonitor.wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				if (mRequestExit) {
					CAndroidApplication.stop();
					return;
				}
				mRequestResume.handle();
				mRequestChangeSize.handle();
				mRequestSurfaceCreated.handle();
				mRequestSurfaceDestroyed.handle();
			}
		}

		// Each event is removed under the queue lock but handled outside it, so the UI thread can
		// keep adding events; events added during the drain are handled in the same call.
		while (true) {
			GestureMotionEvent event;
			synchronized (mEventsQueue) {
				if (mEventsQueue.size() > 0) {
					event = mEventsQueue.remove(0);
				} else {
					break;
				}
			}
			mTouchHandler.handleEvent(event);
		}

		while (true) {
			Runnable action;
			synchronized (mRunnableQueue) {
				if (mRunnableQueue.size() > 0) {
					action = mRunnableQueue.remove(0);
				} else {
					break;
				}
			}
			action.run();
		}

	}

	/**
	 * Before the game runs, nothing serves requests, so the flag is set directly. Otherwise the
	 * caller waits for handleEvents, and no notify is sent because a running, unpaused game thread
	 * is not waiting on the monitor.
	 */
	public void onPause() {
		Log.d(LOG_TAG, "onPause()");
		synchronized (mMonitor) {
			if (!mGameRunning) {
				mPaused = true;
			} else {
				mRequestPause.call(false);
			}
		}
	}

	/**
	 * Notifies because a running game thread that is paused is waiting in handleEvents' paused
	 * loop.
	 */
	public void onResume() {
		Log.d(LOG_TAG, "onResume()");
		synchronized (mMonitor) {
			if (mPaused) {
				if (!mGameRunning) {
					mPaused = false;
				} else {
					mRequestResume.call(true);
				}
			}
		}
	}

	public void onViewCreated(GameView view, TouchHandler touchHandler, int backBufferColorDepth) {
		mView = view;
		mTouchHandler = touchHandler;
		mEglHelper = new EglHelper();

		int depth = mEglHelper.chooseDepth(MainActivity.metrics, backBufferColorDepth);
		// Any depth other than 32, 24 or 16 leaves the holder's format unchanged.
		switch (depth) {
		case 32:
			mView.getHolder().setFormat(PixelFormat.RGBA_8888);
			break;
		case 24:
			mView.getHolder().setFormat(PixelFormat.RGB_888);
			break;
		case 16:
			mView.getHolder().setFormat(PixelFormat.RGB_565);
			break;
		}
	}

	public void post(Runnable r) {
		synchronized (mRunnableQueue) {
			mRunnableQueue.add(r);
		}
	}

	/**
	 * Holds mMonitor for the whole frame, so UI-side callbacks block until the draw and swap
	 * finish.
	 */
	public void render() {
		synchronized (mMonitor) {
			if (mHaveEglSurface && !mPaused) {
				CAndroidApplication.appDraw();
				mEglHelper.swap();
			}
		}
	}

	/**
	 * Wakes the game thread if it is waiting, then blocks the caller until the thread's run method
	 * returns.
	 */
	public void requestExit() {
		synchronized (mMonitor) {
			mRequestExit = true;
			mMonitor.notifyAll();
		}
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public native void runGame();

	public void showLink(final String link) {
		MainActivity.post(new Runnable() {
			public void run() {
				Intent goWebPage = new Intent(Intent.ACTION_VIEW);
				goWebPage.setData(Uri.parse(link));
				MainActivity.self().startActivity(goWebPage);
			}
		});
	}

	public void showMessage(final String caption, final String message) {
		final MainActivity activity = (MainActivity) mView.getContext();
		mView.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(caption);
				alertDialog.setMessage(message);
				alertDialog.show();
			}
		});
	}

	public void stopGame() {
		MainActivity.post(new Runnable() {
			public void run() {
				MainActivity.self().stopGame();
			}
		});
	}

	/**
	 * Zero sizes are ignored. The first non-zero size starts the game, and later sizes forward
	 * only a real change: 1080x1920 then 1920x1080 sends one resize, and a repeat of 1920x1080
	 * sends none. A resize notifies only when paused, the only time the game thread waits on the
	 * monitor.
	 */
	public void surfaceChanged(int w, int h) {
		Log.d(LOG_TAG, String.format("surfaceChanged(%d, %d)", w, h));
		synchronized (mMonitor) {
			if (w > 0 && h > 0) {
				if (!mGameRunning) {
					mHeight = h;
					mWidth = w;

					mRequestStartGame.call(true);
				} else if (mHeight != h || mWidth != w) {
					mHeight = h;
					mWidth = w;

					mRequestChangeSize.call(mPaused);
				}
			}
		}
	}

	public void surfaceCreated() {
		Log.d(LOG_TAG, "surfaceCreated()");
		synchronized (mMonitor) {
			// Notifies when the game thread may be waiting, either in run before the start or in
			// handleEvents while paused.
			mRequestSurfaceCreated.call(!mGameRunning || mPaused);
		}
	}

	public void surfaceDestroyed() {
		Log.d(LOG_TAG, "surfaceDestroyed()");
		synchronized (mMonitor) {
			mRequestSurfaceDestroyed.call(!mGameRunning || mPaused);
		}
	}

	/**
	 * A one-slot request handed from a caller to the game thread; both sides must hold mMonitor.
	 */
	private class BlockingCall {
		private Runnable mCall;
		private boolean mCondition;

		public BlockingCall(Runnable call) {
			mCall = call;
		}

		/**
		 * The wait releases mMonitor so the game thread can enter and run handle.
		 */
		public void call(boolean notifyWaiters) {
			if (mGameStopped) {
				return;
			}
			mCondition = true;
			if (notifyWaiters) {
				mMonitor.notifyAll();
			}

			if (mGameRunning) {
				MediaManager.pumpEventsIfPreparing();
			}

			while (mCondition) {
				try {
					mMonitor.wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}

		/**
		 * Does nothing when no request is pending, so the game thread can call every handle on
		 * each pass.
		 */
		public void handle() {
			if (mCondition) {
				if (mCall != null) {
					mCall.run();
				}
				mCondition = false;
				mMonitor.notifyAll();
			}
		}
	}
}
