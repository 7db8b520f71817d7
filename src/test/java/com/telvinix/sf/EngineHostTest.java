/*
 * Checks the game host end to end under Robolectric. Each test launches it with a 1280x720
 * surface, then drives input, lifecycle, broadcasts or game-thread calls and reads EngineRecord
 * for what the engine was told. GameHost.await waits for one recorded line; assertEngineGot then
 * compares the exact ordered list of lines of chosen kinds, so both content and order are checked.
 * tearDown shuts the host down after each test.
 */
package com.telvinix.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import engine.EngineRecord;
import host.GameHost;

/**
 * The engine host as the start runs it: touch and keys reaching the engine, the lifecycle, the
 * services the engine calls on the game thread, and the save backup broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHostTest {
	private final GameHost host = new GameHost();
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = host.launch();
		host.surface(1280, 720);
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	private static void await(String line) {
		assertTrue("engine never got " + line, GameHost.await(line));
	}

	/** One event of pointers 0, 1, ... at the x, y pairs given, recycled after dispatch. */
	private void touch(int action, float... xy) {
		// Values are read as x, y pairs, so an odd trailing value is ignored; each pointer's id is
		// its index.
		int count = xy.length / 2;
		int[] ids = new int[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Pressure and size are 1, every other field 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, coords, 0, 1f, 1f, 0,
				0, 0, 0);
		host.gameView().dispatchTouchEvent(event);
		// The event is recycled before the engine may have run, so the handler must copy what it
		// needs during dispatch.
		event.recycle();
	}

	/** Keeps the game thread busy until the latch is released, so that touches stay queued. */
	private static CountDownLatch holdGameThread() throws InterruptedException {
		// held confirms the posted task is running before this returns, so later touches queue
		// behind it until release is counted down.
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		MainActivity.gameThread.post(() -> {
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the thread's owner.
				Thread.currentThread().interrupt();
			}
		});
		held.await();
		return release;
	}

	/** The engine got these lines, and no others that begin with one of the given names. */
	private static void assertEngineGot(String names, String... lines) {
		List<String> got = EngineRecord.lines();
		// names is a regex alternation matched as a prefix, so "onTouch" keeps onTouchBegin,
		// onTouchMove and onTouchEnd.
		got.removeIf(line -> !line.matches("(" + names + ").*"));
		assertEquals(Arrays.asList(lines), got);
	}

	@Test
	public void oneFingerScrollReachesTheEngineAfterTheEventsAreRecycled() throws Exception {
		// All three events are dispatched and recycled while the game thread is held.
		CountDownLatch release = holdGameThread();
		touch(MotionEvent.ACTION_DOWN, 100f, 100f);
		touch(MotionEvent.ACTION_MOVE, 160f, 130f);
		touch(MotionEvent.ACTION_UP, 170f, 140f);
		release.countDown();
		await("onTouchEnd 0 170.0 140.0");
		// The scroll carries previous minus new position: 100 - 160 = -60 and 100 - 130 = -30, and
		// comes before the move.
		assertEngineGot("onTouch|onScroll", "onTouchBegin 0 100.0 100.0",
				"onScroll 0 160.0 130.0 -60.0 -30.0", "onTouchMove 0 160.0 130.0",
				"onTouchEnd 0 170.0 140.0");
	}

	@Test
	public void eachOfTwoFingersReachesTheEngineUnderItsId() {
		// Index 1 shifted into the action's pointer-index bits marks the second finger as the one
		// going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 10f, 20f);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 10f, 20f, 30f, 40f);
		touch(MotionEvent.ACTION_MOVE, 11f, 21f, 31f, 41f);
		touch(MotionEvent.ACTION_POINTER_UP | second, 11f, 21f, 31f, 41f);
		touch(MotionEvent.ACTION_UP, 11f, 21f);
		await("onTouchEnd 0 11.0 21.0");
		// A two-finger move scrolls only pointer 0 (10 - 11 = -1, 20 - 21 = -1) but moves both
		// pointers.
		assertEngineGot("onTouch|onScroll", "onTouchBegin 0 10.0 20.0", "onTouchBegin 1 30.0 40.0",
				"onScroll 0 11.0 21.0 -1.0 -1.0", "onTouchMove 0 11.0 21.0",
				"onTouchMove 1 31.0 41.0", "onTouchEnd 1 31.0 41.0", "onTouchEnd 0 11.0 21.0");
	}

	@Test
	public void backMenuSearchAndTheKeyBroadcastReachTheEngine() {
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU,
				KeyEvent.KEYCODE_SEARCH }) {
			activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		activity.sendBroadcast(new Intent("com.telvinix.KEY_PRESS"));
		// Only the broadcast carrying keyCode yields an engine line, so a single onKeyDown 29 is
		// expected.
		activity.sendBroadcast(new Intent("com.telvinix.KEY_PRESS").putExtra("keyCode", 29));
		await("onKeyDown 29");
		assertEngineGot("onBackButton|onMenuButton|onSearchButton|onKeyDown", "onBackButton",
				"onMenuButton", "onSearchButton", "onKeyDown 29");
	}

	@Test
	public void pauseResumeOnceFocusedAndASizeChangeReachTheEngine() {
		await("appDraw");
		// Resumed without focus, the engine must not get resume; it arrives only once focus
		// returns.
		host.controller().pause().windowFocusChanged(false).resume();
		assertFalse(EngineRecord.lines().contains("resume"));
		host.controller().windowFocusChanged(true);
		host.surface(720, 1280);
		await("onRenderRectChanged 720 1280");
		assertEngineGot("pause|resume|onRenderRectChanged", "pause", "resume",
				"onRenderRectChanged 720 1280");
	}

	@Test
	public void stopGameFromTheEngineEndsTheLoopAndTheProcess() {
		// host.ends reports whether the process ended; stop must then be the last engine line and
		// the activity finishing.
		assertTrue(host.ends(() -> GameHost.onGameThread(() -> MainActivity.gameThread.stopGame())));
		List<String> lines = EngineRecord.lines();
		assertEquals("stop", lines.get(lines.size() - 1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEngineGetsItsPathsAndServicesOnTheGameThread() throws Exception {
		// getUniqueUserId is expected to return this value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2");
		String obb = Environment.getExternalStorageDirectory() + "/Android/obb/"
				+ activity.getPackageName() + "/";
		new File(obb).mkdirs();
		// One main expansion file exists, so its name resolves to it while the patch name comes
		// back empty.
		new File(obb, "main.3.obb").createNewFile();
		GameThread game = MainActivity.gameThread;
		List<Object> got = GameHost.onGameThread(() -> {
			game.showLink("https://example.org/help");
			game.showMessage("Saved", "Your game is saved.");
			return Arrays.<Object>asList(game.getExternalsFilesDir(), game.getFilesDir(),
					game.getResourcesPackagePath(), MainActivity.getExpansionFilesDir(),
					MainActivity.getMainExpansionFileName(),
					MainActivity.getPatchExpansionFileName(), MainActivity.self().getSavesFileDir(),
					MainActivity.self().getUniqueUserId(), MainActivity.isMultitouchSupported());
		});
		String files = activity.getFilesDir().getAbsolutePath();
		assertEquals(Arrays.<Object>asList(activity.getExternalFilesDir(null).getAbsolutePath(),
				files, activity.getPackageResourcePath(), obb, obb + "main.3.obb", "",
				files + "/saves/", "a1b2", true), got);
		// Asking for the saves path leaves the directory created.
		assertTrue(new File(files, "saves").isDirectory());
		// showLink and showMessage post their UI work, so the looper is drained before the Intent
		// and dialog are checked.
		ShadowLooper.idleMainLooper();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.org/help"), link.getData());
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saved", shadowOf(message).getTitle());
		assertEquals("Your game is saved.", shadowOf(message).getMessage());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static File onlyDirIn(File parent) {
		// Backup directories get names the test cannot predict, so exactly one is required and
		// returned.
		File[] dirs = parent.listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		return dirs[0];
	}

	@Test
	public void saveBacksUpTheSavesWithAndWithoutAPathAndRestoreBringsThemBack() throws Exception {
		File slot = new File(activity.getSavesFileDir(), "slot1");
		Files.write(slot.toPath(), "level 3".getBytes(StandardCharsets.UTF_8));
		File backups = new File(activity.getCacheDir(), "backups");
		// One SAVE with a path and one without: the first backs up under the given path, the
		// second under the external files directory.
		activity.sendBroadcast(new Intent("com.telvinix.SAVE").putExtra("path", backups.getPath()));
		activity.sendBroadcast(new Intent("com.telvinix.SAVE"));
		ShadowLooper.idleMainLooper();
		File backup = onlyDirIn(backups);
		assertEquals("level 3", read(new File(backup, "slot1")));
		assertEquals("level 3",
				read(new File(onlyDirIn(activity.getExternalFilesDir(null)), "slot1")));

		Files.write(slot.toPath(), "level 9".getBytes(StandardCharsets.UTF_8));
		activity.sendBroadcast(new Intent("com.telvinix.RESTORE"));
		// After RESTORE without a path and then with the backup's path, slot1 holds the saved
		// level 3 again.
		activity.sendBroadcast(
				new Intent("com.telvinix.RESTORE").putExtra("path", backup.getPath()));
		ShadowLooper.idleMainLooper();
		assertEquals("level 3", read(slot));
	}
}
