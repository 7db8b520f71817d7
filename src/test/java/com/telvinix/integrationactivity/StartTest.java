/*
 * Starts the launcher activity through GameHost, with the shipped settings or with ones written by
 * place. It checks what the start builds: a shown game view and an engine loop sized from the
 * surface, and Back routed to a tool or to the engine. It also checks the process exit on a
 * missing download element and the set of wrappers created from the settings nodes.
 */
package com.telvinix.integrationactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.sf.MainActivity;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import engine.EngineRecord;
import host.GameHost;
import standin.SdkRecord;

/**
 * The start as the launcher runs it: game.xml read, tools built, engine host up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final GameHost host = new GameHost();

	@After
	public void tearDown() {
		host.shutdown();
	}

	private void pressBack(IntegrationActivity activity) {
		// Only the key-down event is sent, through onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void shippedSettingsRunTheGameViewAndTheEngineLoop() {
		host.launch();
		assertTrue(host.gameView().isShown());
		host.surface(1280, 720);
		assertTrue(GameHost.await("appDraw"));
		// The engine reports the size given to surface, and the size is read on the game thread.
		assertArrayEquals(new int[] { 1280, 720 },
				GameHost.onGameThread(() -> MainActivity.gameThread.getScreenSize()));
	}

	@Test
	public void backReachesTheEngineUnlessAToolConsumesIt() {
		IntegrationActivity activity = host.launch();
		host.surface(1280, 720);
		// While the wait screen shows, it takes the Back press, so no onBackButton line may
		// appear.
		activity.getTelvinixTools().showWaitActivity();
		pressBack(activity);
		// The game thread runs what was posted to it in order: a Back for the engine has run now.
		GameHost.onGameThread(() -> null);
		assertFalse(EngineRecord.lines().contains("onBackButton"));

		activity.getTelvinixTools().hideWaitActivity();
		// The second Back is pressed only after a frame has been drawn.
		GameHost.await("appDraw");
		pressBack(activity);
		assertTrue(GameHost.await("onBackButton"));
	}

	@Test
	public void settingsWithoutDownloadElementEndTheProcess() throws Exception {
		// With no download element, the exit call arrives here as a SecurityException carrying
		// 'System.exit(0)', and no game thread is ever set.
		GameHost.place("<settings debug=\"1\"><billing name=\"GooglePlay\"/></settings>");
		try {
			host.launch();
			fail("the start went on without a download element");
		} catch (SecurityException processEnded) {
			assertEquals("System.exit(0)", processEnded.getMessage());
		}
		assertNull(MainActivity.gameThread);
	}

	@Test
	public void eachNamedToolIsCreatedLoadedAndInitialised() throws Exception {
		// unknown_tool has no wrapper, so the map holds exactly the three named classes.
		GameHost.place("<settings><download enabled=\"false\"/><flurry/><rate_my_app/>"
				+ "<tell_a_friend type=\"welberex\"/><unknown_tool/></settings>");
		TelvinixTools tools = host.launch().getTelvinixTools();
		assertEquals(new HashSet<Object>(Arrays.asList(FlurryAgentWrapper.class, RateMyApp.class,
				TellAFriendWrapper.class)), tools.getWrappersMap().keySet());
		// Initialising Flurry starts its session, recorded with the key that follows in the line.
		assertTrue(SdkRecord.lines().contains("FlurryAgent.onStartSession 123QWEASD"));
	}
}
