/*
 * Runs the game host against a local HTTP server whose endpoint helpers preload replies: completed
 * offers and anchor banners for the offer framework, and per-player codes for the bonus service.
 * Each test launches the host and gives it a surface before it touches any wrapper. It then makes
 * engine calls on the game thread and waits for engine lines, logs, dialogs or started intents. A
 * fresh host and server are built for each test instance, and tearDown stops both.
 */
package com.telvinix.alawarservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import host.GameHost;
import server.BonusCodeEndpoints;
import server.OffersEndpoints;
import server.StandInServer;

/**
 * The Welberex tools as the engine uses them: the offer framework's session (welberex_framework
 * node) and the bonus-code service (WelberexServicesAgent), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WelberexToolsTest {
	private final GameHost host = new GameHost();
	private final StandInServer server;

	public WelberexToolsTest() throws Exception {
		// The server is opened at construction, so a failure to open it fails the test instance
		// before any test method runs.
		server = StandInServer.onStartPort();
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	@Test
	public void sessionReportsCompletedOffersAndAnAnchorOpensItsLink() throws Exception {
		OffersEndpoints offers = new OffersEndpoints(server, "mountaincrime-app", "mountaincrime-key", "token-1");
		// The completed offer's id and tier id come back as the arguments of the engine line
		// awaited below; the tier title does not appear in that line.
		offers.completedOffers("[{\"_id\":\"offer-7\",\"tier\":{\"_id\":\"25\",\"title\":\"25 gems\"}}]");
		offers.anchor("menu", "{\"banner\":{\"_id\":\"banner-1\",\"url\":\"http://promo.example/game\"}}");
		// Download is disabled, and an empty welberex_framework node is all the settings hold.
		GameHost.place("<settings><download enabled=\"false\"/><welberex_framework/></settings>");
		host.launch();
		host.surface(800, 480);
		assertTrue(GameHost.await("onOfferComplete offer-7 25 "));

		// The wrapper is read from the tools singleton that the launch filled, so it can only be
		// fetched after launch.
		WelberexFrameworkWrapper wrapper = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(WelberexFrameworkWrapper.class);
		GameHost.onGameThread(() -> wrapper.showInterstitial("menu"));
		// The banner dialog appears asynchronously, so the test waits until a dialog exists and
		// contains the view with id 32167.
		assertTrue(GameHost.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(32167) != null));
		Dialog banner = ShadowDialog.getLatestDialog();
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (5, 5) is dispatched, and that alone closes the banner, records
		// the anchor and opens its link.
		banner.findViewById(32167).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		assertTrue(GameHost.await(() -> !banner.isShowing()));
		// The server records the anchor name 'menu', not the banner id.
		assertEquals(Arrays.asList("menu"), offers.completed());
		// The url from the anchor reply is opened as an ACTION_VIEW intent.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://promo.example/game", browser.getDataString());
	}

	@Test
	public void twoAnchorsCachedAfterAnOfflineStartGetANewSession() throws Exception {
		OffersEndpoints offers = new OffersEndpoints(server, "mountaincrime-app", "mountaincrime-key", "token-1");
		offers.completedOffers("[{\"_id\":\"offer-7\",\"tier\":{\"_id\":\"25\",\"title\":\"25 gems\"}}]");
		// The active network is kept so it can be restored after the launch has seen no
		// connection.
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GameHost.place("<settings><download enabled=\"false\"/><welberex_framework/></settings>");
		host.launch();
		host.surface(800, 480);
		// An offline start is detected by its log message, not by an engine line.
		assertTrue(GameHost.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> "fireSessionEvent null".equals(log.msg))));

		// With the network back, two caching calls in one game-thread task must still lead to the
		// completed offer reaching the engine.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		WelberexFrameworkWrapper wrapper = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(WelberexFrameworkWrapper.class);
		GameHost.onGameThread(() -> {
			wrapper.cacheInterstitial("menu");
			wrapper.cacheInterstitial("shop");
		});
		assertTrue(GameHost.await("onOfferComplete offer-7 25 "));
	}

	@Test
	public void eachPlayerGetsTheBonusCodeTheServerHoldsForHim() {
		// One code is stored for each of two players; player-3 has none.
		BonusCodeEndpoints bonus = new BonusCodeEndpoints(server, "mountaincrime", "hash-key");
		bonus.code("player-1", "kq82mx0a");
		bonus.code("player-2", "zt4n7c1p");
		host.launch();
		host.surface(800, 480);

		assertEquals("kq82mx0a", bonusCode("player-1"));
		assertEquals("zt4n7c1p", bonusCode("player-2"));
		// A player with no stored code yields null.
		assertNull(bonusCode("player-3"));
	}

	/**
	 * Re-initialises the agent for the given user on each call, so the three lookups above run as
	 * separate init-and-read pairs on the game thread, and the value read there is returned.
	 */
	private static String bonusCode(String userId) {
		return GameHost.onGameThread(() -> {
			WelberexServicesAgent.init("mountaincrime", userId, "hash-key");
			return WelberexServicesAgent.getUserBonusCode();
		});
	}
}
