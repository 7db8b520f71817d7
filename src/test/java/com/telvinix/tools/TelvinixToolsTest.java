/*
 * Tests the calls the engine makes into TelvinixTools and its helpers on the game thread, after
 * setUp has launched the activity and given it a 1280x720 surface. The store page, market and
 * e-mail tests read the intents the activity started back from its Robolectric shadow, newest
 * first. The overlay test sends real touch events through the activity and reads what reached the
 * engine from EngineRecord.
 */
package com.telvinix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telvinix.EmailSender;
import com.telvinix.GoogleMarketAppDetails;
import com.telvinix.MountainCrime.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import engine.EngineRecord;
import host.GameHost;

/**
 * What the engine asks of the tools and helpers on the game thread: the store page, a link, an
 * e-mail and the wait overlay over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class TelvinixToolsTest {
	private final GameHost host = new GameHost();
	private MainActivity activity;
	private TelvinixTools tools;

	@Before
	public void setUp() {
		activity = host.launch();
		host.surface(1280, 720);
		// The same tools instance the engine calls; the tests call it only through onGameThread.
		tools = TelvinixTools.getTelvinixToolsInstance();
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** The latest activity started, then the one before. */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void openMarketPageOpensTheGivenOrOwnStorePage() {
		GameHost.onGameThread(() -> tools.openMarketPage("com.example.other"));
		// An empty package name falls back to the app's own page; being started last, it is the
		// first intent read back.
		GameHost.onGameThread(() -> tools.openMarketPage(""));
		String store = "https://play.google.com/store/apps/details?id=";
		assertEquals(Uri.parse(store + activity.getPackageName()), started().getData());
		Intent given = started();
		assertEquals(Intent.ACTION_VIEW, given.getAction());
		assertEquals(Uri.parse(store + "com.example.other"), given.getData());
	}

	@Test
	public void googleMarketAppDetailsOpensTheMarketPage() throws Exception {
		// execute().get() blocks until the task is done, so its activity start is recorded before
		// it is read.
		GameHost.onGameThread(
				() -> new GoogleMarketAppDetails(activity, "com.example.other").execute().get());
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Unlike openMarketPage's https page, this helper uses the market: scheme.
		assertEquals(Uri.parse("market://details?id=com.example.other"), market.getData());
	}

	@Test
	public void emailSenderHandsSubjectAndBodyToTheMailAppWhole() {
		GameHost.onGameThread(
				() -> EmailSender.sendEmail(activity, "Score: 120 & rising", "Beat me? #1 = me"));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail app reads the fields of the mailto: query (RFC 6068).
		Uri fields = new Uri.Builder()
				.encodedQuery(mail.getData().getEncodedSchemeSpecificPart().substring(1)).build();
		// substring(1) drops the "?" that begins the mailto part, which holds no address before
		// its query.
		assertEquals("Score: 120 & rising", fields.getQueryParameter("subject"));
		assertEquals("Beat me? #1 = me", fields.getQueryParameter("body"));
	}

	/**
	 * Each event gets the current uptime as both down and event time, and goes through the
	 * activity, so a view on top sees it first.
	 */
	private void tap(float x, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
	}

	@Test
	public void theWaitOverlaySwallowsTouchesUntilHidden() {
		// Idling lets the overlay appear before the tap is sent.
		GameHost.onGameThread(() -> tools.showWaitActivity());
		ShadowLooper.idleMainLooper();
		tap(50f, 60f);
		// The game thread handles queued touches before posted calls.
		assertFalse(GameHost.onGameThread(EngineRecord::lines).contains("onTouchBegin 0 50.0 60.0"));

		// Once the overlay is hidden, the same tap must reach the engine as touch 0 at (50, 60).
		GameHost.onGameThread(() -> tools.hideWaitActivity());
		ShadowLooper.idleMainLooper();
		tap(50f, 60f);
		assertTrue(GameHost.await("onTouchBegin 0 50.0 60.0"));
	}
}
