/*
 * Runs the game host with the offer provider that the <offers> node of game.xml names. It calls
 * the manager's isAvailable and openCatalog on the game thread and completes the provider's
 * screen. Then it checks the engine record for an OnOfferInstalled line with the item and amount.
 * Each test starts and ends in a new process, so static provider state doesn't carry over. Screens
 * are completed through complete(), which types an amount where one is asked for and presses the
 * first button found.
 */
package com.telvinix.offers.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jirbo.adcolony.AdColony;
import com.telvinix.offers.R;
import com.telvinix.offers.sponsorpay.SponsorPayOffers;
import com.telvinix.offers.supersonic.SupersonicOffers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import engine.EngineRecord;
import host.GameHost;
import standin.BillingStore;

/**
 * The offer providers as game.xml's <offers> node picks them, with the engine's isAvailable and
 * openCatalog made on the game thread; a completed wall or video reaches the engine's
 * OnOfferInstalled.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
	/**
	 * SponsorPay settings shared by its tests: a security token and an app id.
	 */
	private static final String SPONSOR_PAY = "<offers name=\"SponsorPay\">"
			+ "<parameter name=\"sponsor_pay_security_token\" value=\"token\"/>"
			+ "<parameter name=\"sponsor_pay_app_id\" value=\"app\"/></offers>";

	/**
	 * Not final, because the restart test replaces it with a new host after shutting the first one
	 * down.
	 */
	private GameHost host = new GameHost();

	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/** A new process also after each test, so that SponsorPay's endless polling has nothing to report. */
	@After
	public void tearDown() throws Exception {
		host.shutdown();
		BillingStore.reset();
		newProcess();
	}

	private static void newProcess() throws Exception {
		GameHost.newProcess(SponsorPayOffers.class, OffersManager.class);
	}

	private void start(String offers) throws Exception {
		// Download is disabled so the launch goes to the game without the resource download
		// screen.
		GameHost.place("<settings><download enabled=\"false\"/>" + offers + "</settings>");
		host.launch();
		host.surface(800, 480);
	}

	private static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads keys and values in turn; a later duplicate key replaces the earlier one, and an
		// odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	private static boolean available(String... params) {
		// Runs the check on the game thread, as the engine calls it, and hands back its answer.
		return GameHost.onGameThread(() -> OffersManager.isAvailable(params(params)));
	}

	private static void open(String... params) {
		GameHost.onGameThread(() -> OffersManager.openCatalog(params(params)));
		// Runs what openCatalog posted to the main looper, so the provider's dialog or activity
		// exists when the test looks for it.
		ShadowLooper.idleMainLooper();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first with the parent before its children, so it returns the first match
		// in layout order, or null when there is none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Completes the offer screen shown in view, with the amount typed where it asks for one. */
	private static void complete(View view, String amount) {
		// Only screens that ask for an amount get one; an amount given where no EditText exists
		// would throw.
		if (amount != null) {
			find(view, EditText.class).setText(amount);
		}
		find(view, Button.class).performClick();
		// Runs the main-looper work the button posted, such as the reward callback.
		ShadowLooper.idleMainLooper();
	}

	private static void completeDialog(String amount) {
		complete(ShadowDialog.getLatestDialog().getWindow().getDecorView(), amount);
	}

	private void completeStarted(String amount) throws Exception {
		// Takes the activity the provider started, waiting up to 5000 ms.
		complete(host.openStarted(5000).getWindow().getDecorView(), amount);
	}

	private static void awaitOffer(String line) {
		// Lines read as the item or app id and then the amount as a float, such as "sword 1.0".
		assertTrue("the engine never got " + line, GameHost.await("OnOfferInstalled " + line));
	}

	private static int offers() {
		int count = 0;
		for (String line : EngineRecord.lines()) {
			// Counts every reward the engine has got so far, so a test can prove a second one
			// never came.
			count += line.startsWith("OnOfferInstalled") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void sponsorPayUnlockWallCompletedUnlocksTheItem() throws Exception {
		start(SPONSOR_PAY);
		assertTrue(available());
		open("appId", "app2", "itemId", "sword", "itemName", "Sword", "version", "20130729");
		// An unlock wall is completed without an amount and rewards one item.
		completeStarted(null);
		assertTrue(host.awaitResult(1000));
		awaitOffer("sword 1.0");
		// The next poll, 10 s after a reward, finds the item still unlocked: no second reward.
		assertFalse(GameHost.await(() -> offers() > 1, 11000));
	}

	@Test
	public void sponsorPayCurrencyListIsKeptAcrossARestart() throws Exception {
		start(SPONSOR_PAY);
		open("isCurrency", "true", "appId", "app1", "appName", "Game", "version", "20130729");
		// Keeps the wall so it can be completed after the game has shut down.
		Activity wall = host.openStarted(5000);
		host.shutdown();
		newProcess();
		// Completed while the game is closed: only the restored currency list polls for it.
		complete(wall.getWindow().getDecorView(), "5");

		// A new host on the new process stands for the game being opened again.
		host = new GameHost();
		start(SPONSOR_PAY);
		// Another catalog is opened, yet the reward reported is the currency's app1 with the 5
		// typed earlier, which only the restored list knows of.
		open("appId", "app2", "itemId", "sword", "itemName", "Sword", "version", "20130729");
		awaitOffer("app1 5.0");
	}

	@Test
	public void fyberVideoWatchedGivesItsCoinsAndOneLeftGivesNothing() throws Exception {
		start("<offers name=\"Fyber\"><parameter name=\"fyber_app_id\" value=\"app\"/>"
				+ "<parameter name=\"fyber_client_token\" value=\"token\"/></offers>");
		assertTrue(available());
		open("zone", "video", "itemId", "gem");
		// Backing out of the video gives a result but no reward; the later count of one proves it.
		host.openStarted(5000).onBackPressed();
		assertTrue(host.awaitResult(1000));
		open("zone", "video", "itemId", "gem");
		completeStarted("3");
		// The 3 typed becomes the amount 3.0.
		awaitOffer("gem 3.0");
		assertEquals(1, offers());
	}

	@Test
	public void getJarEarnOfferGivesTheAmountInItsCurrency() throws Exception {
		start("<offers name=\"GetJar\"><parameter name=\"getjar_app_token\" value=\"token\"/></offers>");
		assertTrue(available());
		open("isCurrency", "true", "itemId", "gold");
		completeStarted("7");
		assertTrue(host.awaitResult(1000));
		// The earn offer pays the typed 7 in the currency item, as 7.0.
		awaitOffer("gold 7.0");
	}

	@Test
	public void getJarPurchaseIsUnpaidUntilTheStorePays() throws Exception {
		start("<offers name=\"GetJar\"><parameter name=\"getjar_app_token\" value=\"token\"/></offers>");
		String[] sword = { "itemId", "sword", "itemName", "Sword", "itemDescription", "A sword", "itemAmount", "30" };
		open(sword);
		// Without the store paying, the purchase finishes with no reward.
		completeStarted(null);
		assertTrue(host.awaitResult(1000));

		BillingStore.setPaying(true);
		open(sword);
		completeStarted(null);
		assertTrue(host.awaitResult(1000));
		awaitOffer("sword 1.0");
		// Only the paid attempt rewards, and the store then owns the item.
		assertEquals(1, offers());
		assertTrue(BillingStore.owns("sword"));
	}

	@Test
	public void unityAdsVideoWatchedGivesTheItem() throws Exception {
		start("<offers name=\"UnityAds\"/>");
		assertTrue(available("zone", "video"));
		open("zone", "video", "itemId", "gem");
		completeDialog(null);
		awaitOffer("gem 1.0");
	}

	@Test
	public void adColonyVideoGivesTheZoneReward() throws Exception {
		// Zone vz1 is set to give 25 coins before the provider starts.
		AdColony.setZoneReward("vz1", "coins", 25);
		start("<offers name=\"AdColony\"><parameter name=\"ad_colony_app_id\" value=\"app\"/>"
				+ "<parameter name=\"ad_colony_store\" value=\"google\"/>"
				+ "<parameter name=\"coins\" value=\"vz1\"/></offers>");
		// The query names the parameter coins, which game.xml maps to zone vz1, so that zone's
		// reward comes back as "coins 25.0".
		assertTrue(available("zoneId", "coins"));
		open("zoneId", "coins");
		completeDialog(null);
		awaitOffer("coins 25.0");
	}

	@Test
	public void supersonicOfferwallCreditsAreScaled() throws Exception {
		start("<offers name=\"Supersonic\"><parameter name=\"reward_scale\" value=\"2\"/></offers>");
		assertTrue(available());
		open("itemId", "gold");
		// With reward_scale 2, the 10 credits typed reach the engine as 20.0.
		completeDialog("10");
		awaitOffer("gold 20.0");
	}

	@Test
	public void supersonicInitsAgainWhenAskedAfterItsInitFailed() throws Exception {
		start("<offers name=\"Supersonic\"/>");
		for (String failed : new String[] { "onOfferwallInitFailed", "onRewardedVideoInitFailed" }) {
			// The failure callbacks are private, so they are called through reflection on the
			// provider's instance to make both inits count as failed.
			Method report = SupersonicOffers.class.getDeclaredMethod(failed);
			report.setAccessible(true);
			report.invoke(SupersonicOffers.instance);
		}
		// Both the offer wall and rewarded video still answer available after their inits failed.
		assertTrue(available());
		assertTrue(available("rewarded_video", "true"));
	}

	@Test
	public void debugOfferScreenRefusesAnEmptyAmountAndCreditsAGivenOne() throws Exception {
		// Debug mode needs no provider name and opens the SDK's own earn screen.
		start("<offers debug=\"true\"/>");
		assertTrue(available());
		open("isCurrency", "true", "appId", "coins");
		Activity screen = host.openStarted(5000);
		screen.findViewById(R.id.earn_coins_button).performClick();
		// An empty amount keeps the screen open and shows a toast instead of crediting.
		assertFalse(screen.isFinishing());
		assertEquals("Не указано желаемое количество валюты", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.editText1)).setText("12");
		screen.findViewById(R.id.earn_coins_button).performClick();
		assertTrue(host.awaitResult(1000));
		// The 12 typed is credited to the appId, coins, as 12.0.
		awaitOffer("coins 12.0");
	}

	@Test
	public void unknownProviderIsUnavailable() throws Exception {
		start("<offers name=\"Unknown\"/>");
		// A name that matches no provider gives false rather than an error.
		assertFalse(available());
	}
}
