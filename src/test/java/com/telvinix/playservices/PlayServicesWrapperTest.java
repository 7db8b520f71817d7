/*
 * Drives PlayServicesWrapper through sign-in, achievements and scores, cloud saves, gifts and
 * requests. launch optionally adds a device account, starts the host with games snapshots and plus
 * enabled, and fetches the wrapper. The answer helper waits for the screen the code opened for a
 * result, checks its action and feeds back the player's result. Outcomes show up as engine lines
 * and SdkRecord lines.
 */
package com.telvinix.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import host.GameHost;
import standin.SdkRecord;

/**
 * Play games services through the playservices node: sign-in with the device's Google account,
 * achievements and scores, saved games, gifts and requests, as the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesWrapperTest {
	private final GameHost host = new GameHost();
	private ShadowActivity activity;
	private PlayServicesWrapper games;

	@After
	public void tearDown() {
		host.shutdown();
	}

	private void launch(boolean withAccount) throws Exception {
		// The account must exist before launch, since sign-in begins with the start.
		if (withAccount) {
			addAccount();
		}
		// snapshot="true" enables the saved games used by the cloud save test.
		GameHost.place("<settings><download enabled=\"false\"/>"
				+ "<playservices><games snapshot=\"true\"/><plus/></playservices></settings>");
		activity = shadowOf(host.launch());
		host.surface(800, 480);
		games = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(PlayServicesWrapper.class);
	}

	private static void addAccount() {
		// Adds the account with GoogleApiClient's account type, the type sign-in looks for.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@mail.example", GoogleApiClient.ACCOUNT_TYPE));
	}

	/** The screen the code opened for a result, answered by the player. */
	private void answer(String action, int resultCode, Intent data) {
		// Waits because the screen is opened asynchronously; the intent is then removed and
		// answered.
		assertTrue(GameHost.await(() -> activity.peekNextStartedActivityForResult() != null));
		Intent screen = activity.getNextStartedActivityForResult().intent;
		assertEquals(action, screen.getAction());
		activity.receiveResult(screen, resultCode, data);
	}

	@Test
	public void signInFailsWithoutADeviceAccountAndSucceedsWithOne() throws Exception {
		launch(false);
		// With no account, the start opens the sign-in screen, and cancelling it gives the failure
		// line ending in 0.
		answer(GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.await("OnSignInFailed  0"));

		addAccount();
		// Once the account exists, an explicit signIn succeeds with no screen to answer.
		GameHost.onGameThread(() -> games.signIn());
		assertTrue(GameHost.await("OnSignInSucceeded "));
		assertTrue(GameHost.onGameThread(() -> games.isSignedIn()));
	}

	@Test
	public void achievementsAndScoresReachTheService() throws Exception {
		launch(true);
		assertTrue(GameHost.await("OnSignInSucceeded "));
		// The engine names the string resources that hold the ids; the shipped app has no
		// achievement of its own, so one of its strings stands in.
		GameHost.onGameThread(() -> {
			games.unlockAchievement("product_name");
			games.submitScore("product_name", 1200);
		});
		assertTrue(GameHost.await(() -> SdkRecord.lines().containsAll(Arrays.asList(
				"Games.unlockAchievement Mountain Crime: Requital", "Games.submitScore Mountain Crime: Requital 1200"))));
	}

	@Test
	public void aCloudSaveIsLoadedBack() throws Exception {
		launch(true);
		assertTrue(GameHost.await("OnSignInSucceeded "));
		File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "progress.sav");
		// The save file lives in the app's files directory under the name mapped below.
		Files.write(save.toPath(), "level=3;gold=120".getBytes(StandardCharsets.UTF_8));
		GameHost.onGameThread(() -> {
			// Maps the save name 'progress' to that file.
			games.initCloudSaves(Collections.singletonMap("progress", "progress.sav"));
			games.cloudSave();
		});
		assertTrue(GameHost.await("OnCloudSaveSuccessful "));
		// The load starts only after the save has finished, so the two operations do not overlap.
		assertTrue(GameHost.await(() -> !games.isOperationInProgress()));

		GameHost.onGameThread(() -> games.cloudLoad());
		assertTrue(GameHost.await("OnCloudLoadSuccessful "));
		// The loaded data is written next to the save with a .tmp suffix.
		assertEquals("level=3;gold=120",
				new String(Files.readAllBytes(new File(save.getPath() + ".tmp").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aGiftIsSentAndAReceivedOneHandled() throws Exception {
		launch(true);
		assertTrue(GameHost.await("OnSignInSucceeded "));
		GameHost.onGameThread(() -> games.sendGift("A bag of gold", "gold:50"));
		// sendGift opens the send screen, and OK with no data completes with the payload and true.
		answer(Requests.ACTION_SEND, Activity.RESULT_OK, null);
		assertTrue(GameHost.await("OnGiftActionCompleted  gold:50 true"));

		// The incoming gift's payload is given as ISO-8859-1 bytes and reaches the engine as
		// 'gems:5'.
		Games.Requests.receive(new GameRequest("request-9", GameRequest.TYPE_GIFT, new Player("friend-1", "Friend"),
				"gems:5".getBytes(StandardCharsets.ISO_8859_1)));
		assertTrue(GameHost.await("OnRequestReceived "));
		GameHost.onGameThread(() -> games.showRequestsActivity());
		// The inbox result lists the handled ids, and the engine line carries the id, payload and
		// sender id.
		answer(Requests.ACTION_INBOX, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(Requests.EXTRA_REQUEST_IDS, new ArrayList<String>(Arrays.asList("request-9"))));
		assertTrue(GameHost.await("OnGiftRequestHandled  request-9 gems:5 friend-1"));
		// Accepting is a separate call, and the record shows it reached the service.
		GameHost.onGameThread(() -> games.acceptRequest("request-9"));
		assertTrue(GameHost.await(() -> SdkRecord.lines().contains("Games.acceptRequest request-9")));
	}
}
