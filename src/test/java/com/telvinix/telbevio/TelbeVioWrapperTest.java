/*
 * Tests that a telbevio node in game.xml makes the launch open an SDK session with the node's
 * server and app id, filling ConfigSettings from the server's answer. The constructor starts a
 * local server and registers the app "mountaincrime" with one module and one test feature. A node
 * without app_id must stop the launch with IllegalStateException before any request is made.
 */
package com.telvinix.telbevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telbevio.sdk.ConfigSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import host.GameHost;
import server.StandInServer;
import server.TelbeVioEndpoints;

/**
 * The TelbeVio SDK as the telbevio node starts it: a session with the node's server and app id.
 */
@RunWith(RobolectricTestRunner.class)
public class TelbeVioWrapperTest {
	private final GameHost host = new GameHost();
	private final StandInServer server;

	public TelbeVioWrapperTest() throws Exception {
		// Port 0 takes a free port; server.url() gives it back for game.xml.
		server = new StandInServer(0);
		new TelbeVioEndpoints(server).addApp("mountaincrime", new String[] { "social" },
				new String[] { "orientation_vertical" });
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	@Test
	public void theSessionOpensWithTheNodesServerAndAppId() throws Exception {
		GameHost.place("<settings><download enabled=\"false\"/><telbevio server=\"" + server.url()
				+ TelbeVioEndpoints.PATH + "\" app_id=\"mountaincrime\"/></settings>");
		// ConfigSettings is a singleton, so it is emptied first; only the server's answer can then
		// fill modules.
		ConfigSettings.getInstance().modules = new String[0];
		host.launch();
		// The session opens off the test thread, so await runs the main looper for up to 5 s.
		assertTrue(GameHost.await(() -> ConfigSettings.getInstance().modules.length > 0));
		assertArrayEquals(new String[] { "social" }, ConfigSettings.getInstance().modules);
		assertArrayEquals(new String[] { "orientation_vertical" }, ConfigSettings.getInstance().testFeatures);
	}

	@Test
	public void aNodeWithoutAppIdStopsTheStart() throws Exception {
		GameHost.place("<settings><download enabled=\"false\"/><telbevio server=\"" + server.url()
				+ TelbeVioEndpoints.PATH + "\"/></settings>");
		try {
			host.launch();
			fail("the start went on without the app id");
		} catch (IllegalStateException stopped) {
			// Class.toString gives "class " followed by the class name, which ends the message.
			assertTrue(stopped.getMessage().endsWith(TelbeVioWrapper.class.toString()));
		}
		// An empty list shows the launch stopped before any request reached the server.
		assertEquals(Collections.emptyList(), server.requests());
	}
}
