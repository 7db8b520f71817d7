/*
 * Exercises the game view and game thread without GameHost's launch: a bare MainActivity subclass
 * is built, and the test feeds surface callbacks and touches to the view itself. The engine loop
 * starts on the first nonzero surface size; later size changes, pauses and exit requests are
 * checked through EngineRecord. tearDown asks any live game thread to exit and clears the static
 * field so each test builds its own.
 */
package com.telvinix.sf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import engine.EngineRecord;
import host.GameHost;

/**
 * The engine host as sf.MainActivity.Init wires it: the game view, its touch handler and the game
 * thread, with the engine stand-in running the native loop.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
	public static class Game extends MainActivity {
	}

	private ActivityController<Game> controller;
	private GameView view;

	@Before
	public void setUp() {
		// Drops lines left by earlier tests so contains checks see only this test's.
		EngineRecord.clear();
		controller = Robolectric.buildActivity(Game.class).setup();
		// The game view is the first child of the activity's root view.
		view = (GameView) ((android.view.ViewGroup) controller.get().getView()).getChildAt(0);
	}

	@After
	public void tearDown() {
		if (MainActivity.gameThread != null) {
			MainActivity.gameThread.requestExit();
			// gameThread is static, so it is cleared to keep the next test from seeing this
			// thread.
			MainActivity.gameThread = null;
		}
	}

	private void startSurface(int w, int h) {
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
	}

	private static void await(String line) {
		assertTrue("engine never got " + line, GameHost.await(line));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void firstNonZeroSurfaceSizeStartsTheEngineLoop() {
		startSurface(0, 0);
		// A zero size must not start the loop; the 100 ms park gives a wrongly started loop time
		// to draw.
		LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
		assertFalse(EngineRecord.lines().contains("appDraw"));

		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 800, 480);
		await("appDraw");
		assertArrayEquals(new int[] { 800, 480 }, MainActivity.gameThread.getScreenSize());
		// The first size only starts the loop and is not reported as a change; the later 480x800
		// is.
		assertFalse(EngineRecord.lines().contains("onRenderRectChanged 800 480"));

		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		await("onRenderRectChanged 480 800");
	}

	@Test
	public void touchesReachTheEngineWithTheirCoordinates() {
		startSurface(800, 480);
		touch(MotionEvent.ACTION_DOWN, 10f, 20f);
		touch(MotionEvent.ACTION_MOVE, 11f, 21f);
		touch(MotionEvent.ACTION_UP, 12f, 22f);
		await("onTouchEnd 0 12.0 22.0");
		List<String> lines = EngineRecord.lines();
		int begin = lines.indexOf("onTouchBegin 0 10.0 20.0");
		int move = lines.indexOf("onTouchMove 0 11.0 21.0");
		assertTrue(begin >= 0 && move > begin && lines.indexOf("onTouchEnd 0 12.0 22.0") > move);
	}

	@Test
	public void touchesQueuedWhilePausedAreDropped() {
		startSurface(800, 480);
		await("appDraw");
		controller.pause();
		assertTrue(EngineRecord.lines().contains("pause"));
		touch(MotionEvent.ACTION_DOWN, 30f, 40f);
		controller.resume();
		await("resume");
		touch(MotionEvent.ACTION_DOWN, 50f, 60f);
		await("onTouchBegin 0 50.0 60.0");
		// A touch sent while paused is never delivered, even after resume.
		assertFalse(EngineRecord.lines().contains("onTouchBegin 0 30.0 40.0"));
	}

	@Test
	public void requestExitEndsTheLoop() {
		startSurface(800, 480);
		await("appDraw");
		MainActivity.gameThread.requestExit();
		MainActivity.gameThread = null;
		List<String> lines = EngineRecord.lines();
		// requestExit returns only after stop is recorded, and no line follows in the next 100 ms.
		assertEquals("stop", lines.get(lines.size() - 1));
		LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
		assertEquals(lines, EngineRecord.lines());
	}

	@Test
	public void requestExitWhilePausedEndsTheLoop() throws InterruptedException {
		startSurface(800, 480);
		await("appDraw");
		controller.pause();
		// requestExit runs on its own thread, so a hang while paused shows as the 5 s join timing
		// out instead of blocking the test.
		Thread exit = new Thread(MainActivity.gameThread::requestExit);
		MainActivity.gameThread = null;
		exit.start();
		exit.join(5000);
		assertFalse("requestExit never returned", exit.isAlive());
		List<String> lines = EngineRecord.lines();
		assertEquals("stop", lines.get(lines.size() - 1));
	}
}
