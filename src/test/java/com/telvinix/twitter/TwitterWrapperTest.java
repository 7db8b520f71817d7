/*
 * Tests TwitterWrapper under a twitter node with sender="true", against a local server that
 * TwitterEndpoints sets up. In the first test the server issues a request token and approves
 * verifier-1. The first tweet returns false while the browser is sent to authenticate, and the
 * test then delivers the callback intent itself. The tweet is reported as "onTweet 3 ", and the
 * photo goes out at once with the stored access token. In the second test the server knows no
 * token, so both calls return false and no onTweet line reaches the engine.
 */
package com.telvinix.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvinix.tools.TelvinixTools;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import engine.EngineRecord;
import host.GameHost;
import server.StandInServer;
import server.TwitterEndpoints;

/**
 * Tweets through the twitter node (sender="true"): the first one waits for the OAuth round trip
 * in the browser, later ones go out at once with the access token kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterWrapperTest {
	private final GameHost host = new GameHost();
	private final StandInServer server;

	public TwitterWrapperTest() throws Exception {
		server = StandInServer.onStartPort();
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	@Test
	public void aTweetGoesOutAfterTheOAuthRoundTripAndAPhotoWithTheStoredToken() throws Exception {
		TwitterEndpoints twitter = new TwitterEndpoints(server);
		// This token appears in both the authenticate URL and the callback below.
		twitter.requestToken("request-token", "request-secret");
		// Trades verifier-1 for the access token pair.
		twitter.approve("verifier-1", "access-token", "access-secret", 42);
		GameHost.place("<settings><download enabled=\"false\"/><twitter sender=\"true\"/></settings>");
		Activity activity = host.launch();
		host.surface(800, 480);
		TwitterWrapper wrapper = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(TwitterWrapper.class);

		// With no access token yet, the tweet cannot go out, so the call returns false and waits
		// for the round trip.
		assertFalse(GameHost.onGameThread(() -> wrapper.tweet("New record: 1200", 3)));
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// The browser is opened after work off the game thread, so await polls the application's
		// started activities.
		assertTrue(GameHost.await(() -> application.peekNextStartedActivity() != null));
		assertEquals("http://127.0.0.1:8765/twitter/oauth/authenticate?oauth_token=request-token",
				application.getNextStartedActivity().getDataString());
		// The test plays the browser coming back: the callback URI carries the same request token
		// and verifier-1, delivered as a new intent to the running activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW,
				Uri.parse("mountaincrimerequital://twitter-callback?oauth_token=request-token&oauth_verifier=verifier-1")));
		// The tweet held back earlier now goes out, and its id 3 comes back to the engine.
		assertTrue(GameHost.await("onTweet 3 "));

		File photo = new File(activity.getFilesDir(), "shot.png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// True at once: the access token from the round trip is kept.
		assertTrue(GameHost.onGameThread(() -> wrapper.publishPhoto(photo.getPath(), "My base", 4)));
		// The photo arrives as its text plus "+media(5)", where 5 is the byte count of the file
		// written above.
		assertEquals(Arrays.asList("New record: 1200", "My base +media(5)"), twitter.statuses());
		assertTrue(EngineRecord.lines().contains("onTweet 4 "));
	}

	@Test
	public void aTweetOrPhotoThatTheServerRefusesIsNotReportedSent() throws Exception {
		// Registered with no tokens, the server refuses any access token.
		new TwitterEndpoints(server);
		GameHost.place("<settings><download enabled=\"false\"/><twitter sender=\"true\"/></settings>");
		Activity activity = host.launch();
		host.surface(800, 480);
		TwitterWrapper wrapper = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(TwitterWrapper.class);
		// A stored access token that the server no longer takes; a refusal clears it.
		Runnable storeToken = () -> activity.getSharedPreferences("twitter_preferences", Context.MODE_PRIVATE)
				.edit().putString("oauth_token", "revoked").putString("oauth_token_secret", "secret").commit();

		// The token is stored again before the photo, so that call also meets the refused token
		// rather than an empty store.
		storeToken.run();
		assertFalse(GameHost.onGameThread(() -> wrapper.tweet("New record: 1200", 3)));
		File photo = new File(activity.getFilesDir(), "shot.png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		storeToken.run();
		assertFalse(GameHost.onGameThread(() -> wrapper.publishPhoto(photo.getPath(), "My base", 4)));
		// A refused call must not be reported to the engine as sent.
		assertFalse(EngineRecord.lines().stream().anyMatch(line -> line.startsWith("onTweet")));
	}
}
