/*
 * Launches the host once per test with a settings file naming one or a few tools, then takes their
 * wrappers from the activity's tools. Each wrapper is driven the way the engine does it: a call on
 * the game thread, then the main looper drained so posted UI work has run. Results are read from
 * the view tree under the game view, from SdkRecord lines written by the SDK classes the wrappers
 * call, from EngineRecord lines and from started intents. AdScreen holds the ad currently open;
 * tearDown closes it before the host shuts down.
 */
package com.telvinix.integrationactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MASTAdView.MASTAdView;
import com.telvinix.admob.AdmobWrapper;
import com.telvinix.applovin.AppLovinWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.mocean.MoceanWrapper;
import com.telvinix.mopub.MopubWrapper;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.ratemyapp.RateMyAppActivity;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.wrappers.R;

import io.presage.Presage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import engine.EngineRecord;
import host.GameHost;
import standin.AdScreen;
import standin.SdkRecord;

/**
 * The marketing tools as a game.xml names them: each started with the launcher, the engine's
 * calls made on the game thread, the tools reached through the running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * The application id as it appears in SDK lines and in store links.
	 */
	private static final String PACKAGE = "com.welberex.MountainCrimeRequital";

	private final GameHost host = new GameHost();
	/**
	 * Set by launch and read by gameView and by the Back tests.
	 */
	private IntegrationActivity activity;

	@After
	public void tearDown() {
		AdScreen.close();
		host.shutdown();
	}

	/**
	 * Every settings file built here disables download, and the tools string is inserted as is, so
	 * it must be well-formed XML nodes.
	 */
	private TelvinixTools launch(String tools) throws IOException {
		GameHost.place("<settings><download enabled=\"false\"/>" + tools + "</settings>");
		activity = host.launch();
		host.surface(1280, 720);
		return activity.getTelvinixTools();
	}

	/** An engine call on the game thread; what it hands to the UI thread has run afterwards. */
	private static void engine(Runnable call) {
		GameHost.onGameThread(call);
		// Without draining the main looper, views the wrappers add and intents they start on the
		// UI thread would not exist yet.
		ShadowLooper.idleMainLooper();
	}

	private static void closeAd() {
		// close returns false when no ad is open, which fails with that message.
		assertTrue("no ad is open", AdScreen.close());
		ShadowLooper.idleMainLooper();
	}

	private static boolean has(String line) {
		return SdkRecord.lines().contains(line);
	}

	/**
	 * Record order is kept, so the lists compare the sequence of calls.
	 */
	private static List<String> recorded(String prefix) {
		return SdkRecord.lines().stream().filter(line -> line.startsWith(prefix))
				.collect(Collectors.toList());
	}

	private static Intent started() {
		// Removes the intent it returns; it is null when nothing was started since the last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private ViewGroup gameView() {
		return (ViewGroup) activity.getView();
	}

	// Ads. The engine names AdMob's ad units by string resources; none ships for AdMob, so the
	// tests name a shipped string.

	@Test
	public void admobBannerIsCachedShownAtItsGravityAndHiddenAndAnInterstitialShown() throws Exception {
		AdmobWrapper admob = launch("<admob banner_gravity=\"top-right\"/>")
				.getWrapperInstance(AdmobWrapper.class);
		engine(() -> admob.cacheBanner("app_name"));
		engine(() -> admob.showBanner("app_name"));
		// A shown banner sits in a RelativeLayout added last to the game view, with the gravity
		// given by banner_gravity 'top-right'.
		RelativeLayout layout = (RelativeLayout) gameView().getChildAt(gameView().getChildCount() - 1);
		assertEquals(Gravity.TOP | Gravity.RIGHT, layout.getGravity());
		ViewGroup banner = (ViewGroup) layout.getChildAt(0);
		assertEquals("AdMob banner Mountain Crime: Requital",
				((TextView) banner.getChildAt(0)).getText().toString());
		engine(admob::hideBanners);
		// Hiding removes the whole layout from the game view.
		assertNull(layout.getParent());

		engine(() -> admob.cacheInterstitial("app_name"));
		engine(() -> admob.showInterstitial("app_name"));
		assertTrue(has("shown AdMob interstitial Mountain Crime: Requital"));
	}

	@Test
	public void admobShowsOneBannerWhenTheEngineAsksTwiceAtOnce() throws Exception {
		AdmobWrapper admob = launch("<admob/>").getWrapperInstance(AdmobWrapper.class);
		engine(() -> admob.cacheBanner("app_name"));
		// The count is taken after caching, so only views added by showing are counted.
		int views = gameView().getChildCount();
		engine(() -> {
			admob.showBanner("app_name");
			admob.showBanner("app_name");
		});
		// Two show calls in one game-thread task add a single view.
		assertEquals(views + 1, gameView().getChildCount());
	}

	@Test
	public void dfpAdmobShowsAnInterstitialOnlyTwoMinutesAfterTheStartOrTheLastClose() throws Exception {
		DfpAdmobWrapper dfp = launch("<dfpadmob/>").getWrapperInstance(DfpAdmobWrapper.class);
		engine(() -> dfp.cacheInterstitial("app_name"));
		engine(() -> dfp.showInterstitial("app_name"));
		// A show 0 s after the start is refused.
		assertEquals(0, recorded("shown").size());

		// Advancing the clock by 120 s reaches the two-minute mark, and the cached ad is shown.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
		engine(() -> dfp.showInterstitial("app_name"));
		assertEquals(Arrays.asList("shown AdMob interstitial Mountain Crime: Requital"),
				recorded("shown"));
		// The ad is closed 119 s after that show, and the wait now counts from the close.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
		closeAd();
		engine(() -> dfp.cacheInterstitial("app_name"));
		// 2 s after the close is far below 120 s (though 121 s after the last show), so the show
		// is refused and the count stays at one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		engine(() -> dfp.showInterstitial("app_name"));
		assertEquals(1, recorded("shown").size());
	}

	@Test
	public void appLovinShowsARewardedVideoPreloadingTheNextAndAnInterstitial() throws Exception {
		AppLovinWrapper appLovin = launch("<applovin/>").getWrapperInstance(AppLovinWrapper.class);
		engine(appLovin::cacheRewardedVideo);
		engine(appLovin::showRewardedVideo);
		assertEquals(1, recorded("shown AppLovin rewarded").size());
		closeAd();
		// One preload comes from cacheRewardedVideo and a second one follows the close of the
		// video.
		assertEquals(2, recorded("AppLovinIncentivizedInterstitial.preload").size());
		engine(appLovin::showInterstitial);
		assertEquals(1, recorded("shown AppLovin interstitial").size());
	}

	@Test
	public void appodealShowsBannerAndInterstitialAndTellsTheEngineTheRewardedVideoResults()
			throws Exception {
		AppodealWrapper appodeal = launch("<appodeal banner_type=\"top\"/>")
				.getWrapperInstance(AppodealWrapper.class);
		engine(appodeal::showBanner);
		// With banner_type 'top', show and hide are both recorded with the value 16.
		assertTrue(has("Appodeal.show 16"));
		engine(appodeal::hideBanner);
		assertTrue(has("Appodeal.hide 16"));
		engine(appodeal::showInterstitial);
		closeAd();
		assertTrue(has("closed Appodeal interstitial"));

		// The second video of a row is not loaded yet: no video (2); the first, watched and
		// closed: success (0) alone. The results reach the engine before a later engine call.
		engine(() -> {
			// Both shows run before the first video can be closed.
			appodeal.showRewardedVideo();
			appodeal.showRewardedVideo();
		});
		closeAd();
		// The empty call runs after the results already posted to the game thread.
		engine(() -> { });
		assertEquals(Arrays.asList("showRewardedVideoResult  2", "showRewardedVideoResult  0"),
				EngineRecord.lines().stream()
				.filter(line -> line.startsWith("showRewardedVideoResult")).collect(Collectors.toList()));
	}

	@Test
	public void chartboostShowsInterstitialAndMoreAppsAndBackClosesAnOpenAdOnly() throws Exception {
		ChartboostWrapper chartboost = launch("<chartboost/>")
				.getWrapperInstance(ChartboostWrapper.class);
		engine(() -> chartboost.showInterstitial("menu"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back while the Chartboost interstitial is open closes it and is not passed on.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The game thread runs what was posted to it in order: a Back for the engine has run now.
		engine(() -> { });
		assertTrue(has("closed Chartboost interstitial menu"));
		assertFalse(EngineRecord.lines().contains("onBackButton"));
		// With no ad open, the same Back reaches the engine.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(GameHost.await("onBackButton"));

		engine(() -> chartboost.showMoreApps("menu"));
		assertTrue(has("shown Chartboost more apps menu"));
	}

	@Test
	public void aSuccessfulPurchaseAloneIsTrackedByChartboostAndAppsFlyer() throws Exception {
		launch("<billing/><chartboost purchase_tracking=\"true\"/>"
				+ "<apps_flyer purchase_tracking=\"true\"/>");
		// AppsFlyer tracking is sent at the start with the package and the dev key string.
		assertTrue(has("AppsFlyerLib.sendTracking " + PACKAGE + " YOUR_APPSFLYER_DEV_KEY"));
		// What a billing provider reports, as PurchaseManager hands it to the start's listener.
		PurchaseManager.onFail("gems", 1,
				PurchaseMessage.create().setBilling("GooglePlayV3").setErrorCode(1));
		// Only this success is tracked; the failure above adds no line, as the sets below show.
		PurchaseManager.onSuccessfull("gems", PurchaseMessage.create().setBilling("GooglePlayV3")
				.setId("gems").setTitle("Gems").setDescription("100 gems").setPrice("$0.99")
				.setCurrencyCode("USD").setData("{}").setSignature("signed"));
		// Earlier starts' listeners stay registered and track the same lines again.
		assertEquals(Collections.singleton("CBAnalytics.trackInAppGooglePlayPurchaseEvent Gems"
				+ " 100 gems $0.99 USD gems {} signed"), new HashSet<String>(recorded("CBAnalytics")));
		assertEquals(Collections.singleton("AppsFlyerLib.trackEvent af_purchase {af_content_id=gems,"
				+ " af_content_type=category_a, af_currency=USD, af_revenue=$0.99}"),
				new HashSet<String>(recorded("AppsFlyerLib.trackEvent")));
	}

	@Test
	public void mopubLoadsAndShowsThePhoneAdUnitOfALocationAndNoneOfAnUnknownOne() throws Exception {
		MopubWrapper mopub = launch("<mopub/>").getWrapperInstance(MopubWrapper.class);
		// The first show for 'menu' finds nothing loaded and loads instead; the second shows the
		// phone ad unit.
		engine(() -> mopub.showInterstitial("menu"));
		assertEquals(0, recorded("shown").size());
		engine(() -> mopub.showInterstitial("menu"));
		assertEquals(Arrays.asList("shown MoPub interstitial mopub-menu-phone"), recorded("shown"));
		closeAd();
		// Closing destroys the interstitial of that ad unit.
		assertTrue(has("MoPubInterstitial.destroy mopub-menu-phone"));

		// 'shop' has no ad unit, so load and show each load and destroy an empty one; those lines
		// end in a space.
		engine(() -> mopub.loadInterstitial("shop"));
		engine(() -> mopub.showInterstitial("shop"));
		assertEquals(Arrays.asList("MoPubInterstitial.load ", "MoPubInterstitial.destroy ",
				"MoPubInterstitial.load ", "MoPubInterstitial.destroy "), SdkRecord.lines().stream()
				.filter(line -> line.endsWith(" ")).collect(Collectors.toList()));
		// Nothing is shown for 'shop'.
		assertEquals(1, recorded("shown").size());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void mopubShowsTheTabletAdUnitOnATablet() throws Exception {
		// The xlarge qualifier makes the device a tablet for the choice of ad unit.
		MopubWrapper mopub = launch("<mopub/>").getWrapperInstance(MopubWrapper.class);
		engine(() -> mopub.loadInterstitial("menu"));
		engine(() -> mopub.showInterstitial("menu"));
		assertEquals(Arrays.asList("shown MoPub interstitial mopub-menu-tablet"),
				recorded("shown"));
	}

	@Test
	public void moceanBannerOfTheScreensWidthIsShownAndHidden() throws Exception {
		MoceanWrapper mocean = launch("<mocean/>").getWrapperInstance(MoceanWrapper.class);
		engine(() -> mocean.setVisible(true));
		LinearLayout layout = (LinearLayout) gameView().getChildAt(gameView().getChildCount() - 1);
		// The banner view is the first child of the LinearLayout added last to the game view.
		assertTrue(layout.getChildAt(0) instanceof MASTAdView);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Exactly one update is recorded, with maxSizeX equal to the display width in pixels.
		assertEquals(1, recorded("MASTAdView.update site=1 zone=1 maxSizeX=" + width + " ").size());
		engine(mocean::show);
		assertTrue(has("MASTAdView.show 1 1"));
		engine(() -> mocean.setVisible(false));
		// setVisible(false) removes the layout from the game view.
		assertNull(layout.getParent());
	}

	@Test
	public void oguryTellsWhetherAnInterstitialWasFound() throws Exception {
		OguryWrapper ogury = launch("<ogury/>").getWrapperInstance(OguryWrapper.class);
		// showInterstitial returns, on the game thread, whether an ad was found.
		assertTrue(GameHost.onGameThread(ogury::showInterstitial));
		closeAd();
		// Resetting Presage with a null context and restarting it leaves no interstitial to find.
		Presage.getInstance().setContext(null);
		Presage.getInstance().start();
		assertFalse(GameHost.onGameThread(ogury::showInterstitial));
	}

	// Analytics, push and promotion.

	@Test
	public void flurrySendsOnlyWhiteListedEventsWhenItHasAWhiteList() throws Exception {
		// Level_.* white-lists by pattern, and Level_1_Start is also on the black list.
		FlurryAgentWrapper flurry = launch("<flurry><white_list><event id=\"Level_.*\"/></white_list>"
				+ "<black_list><event id=\"Level_1_Start\"/></black_list></flurry>")
				.getWrapperInstance(FlurryAgentWrapper.class);
		engine(() -> {
			flurry.onLevelStart("1");
			flurry.onChapterStart("2");
			flurry.onFacebookButton();
		});
		// Expected: Level_1_Start and Facebook_Tap are logged, in call order, and the chapter
		// start is not.
		assertEquals(Arrays.asList("FlurryAgent.logEvent Level_1_Start {}",
				"FlurryAgent.logEvent Facebook_Tap {}"), recorded("FlurryAgent.logEvent"));
	}

	@Test
	public void flurryDropsBlackListedEventsAndSendsAUniqueEventOnce() throws Exception {
		// The black-list pattern IAP_.* drops the purchase start event.
		FlurryAgentWrapper flurry = launch("<flurry><black_list><event id=\"IAP_.*\"/></black_list>"
				+ "</flurry>").getWrapperInstance(FlurryAgentWrapper.class);
		engine(() -> {
			flurry.onStartPurchase("gems");
			flurry.onCustomEvent("Shop", "gems");
			flurry.onUniqueCustomEvent("Tutorial_Done");
			flurry.onUniqueCustomEvent("Tutorial_Done");
		});
		// The custom event carries its argument as arg, and the second Tutorial_Done is not
		// logged.
		assertEquals(Arrays.asList("FlurryAgent.logEvent Shop {arg=gems}",
				"FlurryAgent.logEvent Tutorial_Done {}"), recorded("FlurryAgent.logEvent"));
	}

	@Test
	public void pushWooshStartsUpWithItsIds() throws Exception {
		launch("<push_woosh/>");
		assertTrue(has("PushManager.onStartup " + PACKAGE
				+ " push-woosh-app-id push-woosh-sender-id"));
	}

	@Test
	public void crossPromoOpensThePlayPageOrTheAppsFlyerLink() throws Exception {
		CrossPromoWrapper promo = launch("<cross_promo target=\"com.example.other\"/>")
				.getWrapperInstance(CrossPromoWrapper.class);
		engine(promo::promote);
		// The default type opens the Play details page of target.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.other",
				started().getDataString());
		// Shut down before the second launch so that the next started intent comes from the new
		// start.
		host.shutdown();

		CrossPromoWrapper appsFlyer = launch("<cross_promo type=\"appsflyer\""
				+ " target=\"com.example.other\" pid=\"7\"/>").getWrapperInstance(CrossPromoWrapper.class);
		engine(appsFlyer::promote);
		// The appsflyer link adds pid and the game's own package as c.
		assertEquals("http://app.appsflyer.com/com.example.other?pid=7&c=" + PACKAGE,
				started().getDataString());
	}

	private void assertMail(String node, String body, String mail) throws Exception {
		// Shuts down the running host first, so each call starts from a fresh launch; the body is
		// a format whose %s slots the wrapper fills with store links.
		host.shutdown();
		TellAFriendWrapper tell = launch(node).getWrapperInstance(TellAFriendWrapper.class);
		engine(() -> tell.sendmail("Play", body));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		// The filled mail text is compared as a whole.
		assertEquals(mail, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void tellAFriendMailsTheStoreLinksOfItsType() throws Exception {
		String amazon = "http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE;
		// Kindle fills the first slot with the app link and the second with the same link plus
		// &showAll=1.
		assertMail("<tell_a_friend type=\"kindle\"/>", "%s %s", amazon + " " + amazon + "&showAll=1");
		String play = "https://play.google.com/store/search?q=";
		String others = play + "Welberex+Entertainment,+Inc.&c=apps";
		// With text_links on there are four slots: the app search link twice, then the publisher
		// search link twice.
		assertMail("<tell_a_friend type=\"welberex\" text_links=\"true\"/>", "%s %s %s %s",
				play + PACKAGE + " " + play + PACKAGE + " " + others + " " + others);
		// Nook links are keyword searches, not package links.
		assertMail("<tell_a_friend type=\"nook\"/>", "%s %s",
				"http://www.barnesandnoble.com/s/?store=allproducts&keyword=nook-ean"
				+ " http://www.barnesandnoble.com/s/?store=allproducts&keyword=Welberex");
	}

	@Test
	public void aToolWhoseRequiredSettingIsEmptyFailsTheStart() throws Exception {
		try {
			// An empty type fails the start, and the message is checked exactly, with the wrapper
			// class appended.
			launch("<tell_a_friend type=\"\"/>");
			fail("the start went on");
		} catch (IllegalStateException failed) {
			assertEquals("There is an error with marketig tools. " + TellAFriendWrapper.class,
					failed.getMessage());
		}
	}

	private Intent prompt(RateMyApp rate) {
		engine(() -> rate.rateMyApp("Rate us", "Do you like it?", "No thanks", "Rate", "Later"));
		// Returns null when rateMyApp started no screen.
		return started();
	}

	private static void press(Intent prompt, int button) {
		// The prompt intent is run as a RateMyAppActivity, whose header is the title passed to
		// rateMyApp.
		RateMyAppActivity screen = Robolectric.buildActivity(RateMyAppActivity.class, prompt).setup()
				.get();
		assertEquals("Rate us",
				((TextView) screen.findViewById(R.id.rate_my_app_header)).getText().toString());
		screen.findViewById(button).performClick();
		// Each button checked here finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rateMyAppAsksUntilRatedOrDeclinedAndOpensTheTStorePage() throws Exception {
		RateMyApp rate = launch("<flurry/><rate_my_app type=\"tstore\"/>")
				.getWrapperInstance(RateMyApp.class);
		Intent first = prompt(rate);
		// Remind me later leaves the app unrated.
		press(first, R.id.button_remind_me_later);
		assertFalse(GameHost.onGameThread(rate::isRated));

		press(prompt(rate), R.id.button_no_thanks);
		assertTrue(GameHost.onGameThread(rate::isRated));
		// Once the player declines, rateMyApp opens nothing more.
		assertNull(prompt(rate));

		// The first prompt's intent still works: pressing Rate opens the T store page.
		press(first, R.id.button_rate_it);
		Intent store = started();
		assertEquals("COLLAB_ACTION", store.getAction());
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", store.getComponent().getClassName());
		assertArrayEquals("PRODUCT_VIEW/tstore-product-id/0".getBytes(),
				store.getByteArrayExtra("com.skt.skaf.COL.URI"));
		// Each button logs its own Flurry event, in the order pressed.
		assertEquals(Arrays.asList("FlurryAgent.logEvent RateIT_Later {}",
				"FlurryAgent.logEvent RateIT_No {}", "FlurryAgent.logEvent RateIT_Yes {}"),
				recorded("FlurryAgent.logEvent"));
	}
}
