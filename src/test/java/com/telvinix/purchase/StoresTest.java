/*
 * Drives the game's in-app purchase path under Robolectric, one test per billing backend chosen by
 * the <billing> element that start() places in the settings before launching. Each test seeds the
 * shared BillingStore account and launches the host. It then calls PurchaseManager on the game
 * thread through engine() and answers the screens the app starts for a result. Finally it checks,
 * in order, the lines PurchaseManager reported to the engine. The account refuses payment until
 * setPaying(true), so most tests expect a failure line before the success line. setUp resets the
 * account and adds gold; tearDown shuts the host down.
 */
package com.telvinix.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.InAppBillingService;
import com.sec.android.iap.IAPService;
import com.telvinix.FortumoBilling;
import com.telvinix.FortumoBillingCallback;
import com.telvinix.purchase.manager.PurchaseManager;
import com.zaltator.components.ZaltatorActivity;
import com.zaltator.components.ZaltatorService;
import com.zaltator.entities.Id;
import com.zaltator.managers.ZaltatorPackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.EngineRecord;
import host.GameHost;
import server.StandInServer;
import server.ZaltatorEndpoints;
import standin.BillingStore;
import standin.SdkRecord;

/**
 * Each store as game.xml's <billing> names it: the engine's calls on the game thread, answered
 * from the store stand-ins' shared account, unpaid until the test sets it paying.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	/**
	 * Intent action that service() registers InAppBillingService under, together with a store
	 * package, so a bindService for that action and package connects to the test's service object.
	 */
	private static final String PLAY = "com.android.vending.billing.InAppBillingService.BIND";

	/**
	 * JUnit makes a new instance per test method, so each test gets its own host and tearDown ends
	 * only that test's game.
	 */
	private final GameHost host = new GameHost();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); screen() and the reads of started activities need start() to have run first.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// BillingStore is used statically, so owned items and the paying flag are cleared before
		// each test.
		BillingStore.reset();
		// Prices are in millionths of the unit: 990000 / 1000000 shows as 0.99 in the expected
		// ResponseProductInfo lines.
		BillingStore.addProduct("gold", "Gold", 990000, "USD");
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** Bought on the account before the start. */
	private static void owned(String id) {
		// 1990000 shows as 1.99 in the gems price lines.
		BillingStore.addProduct(id, "Gems", 1990000, "USD");
		// Paying is on only around the buy, so the item lands on the account and the test then
		// starts on an unpaid account that still owns it.
		BillingStore.setPaying(true);
		BillingStore.buy(id);
		BillingStore.setPaying(false);
	}

	private void start(String settings) throws Exception {
		// Every start turns the download element off and adds only the caller's fragment inside
		// <settings>.
		GameHost.place("<settings><download enabled=\"false\"/>" + settings + "</settings>");
		activity = host.launch();
		// A nonzero surface is needed for the engine loop to start, as GameLoopTest checks.
		host.surface(800, 480);
	}

	private static String playKey() {
		// Passes InAppBillingService's public key as public_key, so purchases confirmed by that
		// service check out while a replaced signature does not.
		return "<parameter name=\"public_key\" value=\"" + InAppBillingService.publicKey() + "\"/>";
	}

	/** The billing service on the device, bound under the store's action. */
	private InAppBillingService service(String action, String pkg) {
		// The object is returned so the test can build confirmation Intents from it; the component
		// name is only what the connection reports.
		InAppBillingService service = new InAppBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg),
				new ComponentName(pkg, "Billing"), service);
		return service;
	}

	private void install(String pkg) {
		// Makes pkg look installed, with application info and one signature, for backends that
		// look for their store app on the device.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static void engine(Runnable call) {
		// Runs the call on the game thread, then drains the main looper so UI work the call
		// posted, such as a screen started for a result, has happened before the test goes on.
		GameHost.onGameThread(call);
		ShadowLooper.idleMainLooper();
	}

	private static Map<String, String> item(String id) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("purchaseId", id);
		return item;
	}

	private static void unlock(String id) {
		// PurchaseManager takes a map keyed by purchaseId, which item() builds.
		engine(() -> PurchaseManager.unlock(item(id)));
	}

	private static boolean isPurchased(String id) {
		// Read on the game thread, where every other PurchaseManager call in this class runs too.
		return GameHost.onGameThread(() -> PurchaseManager.isPurchased(id));
	}

	/** The next screen the app started for a result, answered. */
	private void screen(int resultCode, Intent data) {
		// getNextStartedActivityForResult removes the entry it returns, so successive calls answer
		// successive screens; the result goes back under the screen's own request code.
		int request = await(() -> shadowOf(activity).getNextStartedActivityForResult()).requestCode;
		shadowOf(activity).callOnActivityResult(request, resultCode, data);
	}

	/** The buy screen of the billing service, confirmed or cancelled. */
	private void buyScreen(InAppBillingService service, boolean confirm) {
		// A cancel returns an empty Intent; a confirm returns the Intent service.confirm() builds,
		// which the purchase path then checks.
		screen(confirm ? Activity.RESULT_OK : Activity.RESULT_CANCELED, confirm ? service.confirm() : new Intent());
	}

	/** Waits up to 10 s for what the main looper's work brings, null or false until then. */
	private static <T> T await(Supplier<T> what) {
		AtomicReference<T> value = new AtomicReference<T>();
		GameHost.await(() -> {
			value.set(what.get());
			// Done once the value is non-null and not Boolean.FALSE, so a Boolean supplier waits
			// for true and an object supplier waits for it to appear; after 10000 ms the last
			// value read is returned, possibly null or false.
			return value.get() != null && !Boolean.FALSE.equals(value.get());
		}, 10000);
		return value.get();
	}

	/** What PurchaseManager told the engine so far. */
	private static List<String> billing() {
		List<String> lines = new ArrayList<String>();
		for (String line : EngineRecord.lines()) {
			// Keeps OnAlreadyPurchased, OnFail, OnSuccessfull, ResponseProductInfo and onPayment*
			// lines, bare or followed by a space and arguments; "OnFail gold -1" matches,
			// "OnFailed" does not.
			if (line.matches("(On(AlreadyPurchased|Fail|Successfull)|ResponseProductInfo|onPayment\\w+)( .*)?")) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static String line(String start) {
		for (String line : billing()) {
			if (line.startsWith(start)) {
				return line;
			}
		}
		// Null lets await() keep polling until the line appears.
		return null;
	}

	/** Waits for the engine's billing lines to be these. */
	private static void awaitBilling(String... lines) {
		// The whole list must match, order included; the assert after it makes a timeout fail
		// showing both lists.
		await(() -> billing().equals(Arrays.asList(lines)));
		assertEquals(Arrays.asList(lines), billing());
	}

	@Test
	public void googlePlaySellsOnlyWhatTheBuyScreenConfirmsAndTellsTheTools() throws Exception {
		InAppBillingService play = service(PLAY, "com.android.vending");
		// Owned before launch, so startup reports gems as already purchased and then its price.
		owned("gems");
		start("<apps_flyer purchase_tracking=\"true\"/><billing name=\"GooglePlay\">" + playKey() + "</billing>");
		String gems = "ResponseProductInfo gems {price=1.99, purchaseId=gems, priceAmount=1.99USD}";
		awaitBilling("OnAlreadyPurchased gems", gems);
		unlock("gold");
		// The account is still unpaid, so even a confirmed buy screen ends in OnFail, here with
		// nothing between OnFail and the code 1.
		buyScreen(play, true);
		awaitBilling("OnAlreadyPurchased gems", gems, "OnFail  1");

		BillingStore.setPaying(true);
		// With paying on, the price query and refresh report gold's price; GameHost.await on one
		// line checks only that it appeared.
		engine(() -> PurchaseManager.queryPurchaseInfo("gold"));
		engine(PurchaseManager::refreshPurchasesInfo);
		String gold = "ResponseProductInfo gold {price=0.99, purchaseId=gold, priceAmount=0.99USD}";
		assertTrue(GameHost.await(gold));
		unlock("gold");
		// Cancelling fails with -1005 and leaves the account owning only gems.
		buyScreen(play, false);
		assertTrue(GameHost.await("OnFail  -1005"));
		assertEquals(Arrays.asList("gems"), BillingStore.owned());

		unlock("gold");
		buyScreen(play, true);
		// A confirmed buy on a paying account succeeds; with purchase_tracking on, the tracking
		// SDK gets gold's id, currency and revenue.
		assertTrue(GameHost.await("OnSuccessfull gold"));
		assertTrue(isPurchased("gold"));
		assertTrue(SdkRecord.lines().contains("AppsFlyerLib.trackEvent af_purchase {af_content_id=gold, "
				+ "af_content_type=category_a, af_currency=USD, af_revenue=$0.99}"));
	}

	@Test
	public void googlePlayReportsWhatTheAccountOwnsUntilConsumed() throws Exception {
		service(PLAY, "com.android.vending");
		// Gold is bought before launch and paying stays on.
		BillingStore.setPaying(true);
		BillingStore.buy("gold");
		start("<billing name=\"GooglePlay\">" + playKey() + "</billing>");
		awaitBilling("OnAlreadyPurchased gold",
				"ResponseProductInfo gold {price=0.99, purchaseId=gold, priceAmount=0.99USD}");
		assertTrue(isPurchased("gold"));

		engine(() -> PurchaseManager.consume("gold"));
		// The negated supplier yields false until consumption lands, so await keeps polling until
		// isPurchased turns false.
		assertTrue(await(() -> !isPurchased("gold")));
		assertFalse(BillingStore.owns("gold"));
	}

	@Test
	public void googlePlayRefusesAForgedSignature() throws Exception {
		InAppBillingService play = service(PLAY, "com.android.vending");
		owned("gems");
		BillingStore.setPaying(true);
		start("<billing name=\"GooglePlay\">" + playKey() + "</billing>");
		assertTrue(GameHost.await("OnAlreadyPurchased gems"));
		unlock("gold");
		// Takes the Intent a real confirmation returns and overwrites only its signature extra, so
		// the purchase must fail with -1003 and stay unowned.
		Intent bought = play.confirm();
		bought.putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
		screen(Activity.RESULT_OK, bought);
		assertTrue(GameHost.await("OnFail  -1003"));
		assertFalse(isPurchased("gold"));
	}

	@Test
	public void nookReportsOwnedItemsAndSellsOnlyToAPayingAccount() throws Exception {
		// This backend binds under PLAY too, so the same service object answers; its lines carry
		// the id in OnFail and a dollar-formatted price with no priceAmount.
		InAppBillingService play = service(PLAY, "com.android.vending");
		owned("gems");
		start("<billing name=\"Nook\">" + playKey() + "</billing>");
		String gems = "ResponseProductInfo gems {price=$1.99, purchaseId=gems}";
		awaitBilling("OnAlreadyPurchased gems", gems);
		unlock("gold");
		buyScreen(play, true);
		awaitBilling("OnAlreadyPurchased gems", gems, "OnFail gold -1");
		BillingStore.setPaying(true);
		unlock("gold");
		buyScreen(play, true);
		awaitBilling("OnAlreadyPurchased gems", gems, "OnFail gold -1", "OnSuccessfull gold");
		assertTrue(isPurchased("gold"));
	}

	@Test
	public void nokiaReportsOwnedItemsAndPricesAndSellsOnlyToAPayingAccount() throws Exception {
		// This backend binds under its own action and package instead of PLAY.
		InAppBillingService store = service("com.nokia.payment.iapenabler.InAppBillingService.BIND",
				"com.nokia.payment.iapenabler");
		owned("gems");
		start("<billing name=\"Nokia\"/>");
		// Here an owned item is reported at startup as OnSuccessfull, not OnAlreadyPurchased.
		awaitBilling("OnSuccessfull gems");
		unlock("gold");
		buyScreen(store, true);
		awaitBilling("OnSuccessfull gems", "OnFail  -1");
		engine(() -> PurchaseManager.queryPurchaseInfo("gold"));
		String gold = "ResponseProductInfo gold {price=0.99, purchaseId=gold, priceAmount=0.99USD}";
		String gems = "ResponseProductInfo gems {price=1.99, purchaseId=gems, priceAmount=1.99USD}";
		// The query reports prices for gold and then gems, in that order.
		awaitBilling("OnSuccessfull gems", "OnFail  -1", gold, gems);
		BillingStore.setPaying(true);
		unlock("gold");
		buyScreen(store, true);
		awaitBilling("OnSuccessfull gems", "OnFail  -1", gold, gems, "OnSuccessfull gold");
		assertTrue(isPurchased("gold"));
	}

	@Test
	public void amazonReportsOwnedItemsAndSellsOnlyToAPayingAccount() throws Exception {
		owned("gems");
		start("<billing name=\"Amazon\"/>");
		// No buy screen is answered: the unlock on the unpaid account fails directly.
		awaitBilling("OnSuccessfull gems");
		unlock("gold");
		awaitBilling("OnSuccessfull gems", "OnFail gold -1");
		BillingStore.setPaying(true);
		// The paid purchase goes through purchaseCurrency, not unlock.
		engine(() -> PurchaseManager.purchaseCurrency(item("gold")));
		awaitBilling("OnSuccessfull gems", "OnFail gold -1", "OnSuccessfull gold");
		assertTrue(isPurchased("gold"));
	}

	@Test
	public void samsungSellsOnlyToAPayingAccountAndRestores() throws Exception {
		// Makes the store app look installed and binds IAPService under its action and package.
		install("com.sec.android.iap");
		IAPService store = new IAPService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.sec.android.iap.service.iapService").setPackage("com.sec.android.iap"),
				new ComponentName("com.sec.android.iap", "IAPService"), store);
		start("<billing name=\"Samsung\"/>");
		// Each round answers two screens: the first with no data, then the payment screen with
		// IAPService's result for its Intent. Only the paying round succeeds, so one OnSuccessfull
		// gold line is expected.
		for (boolean paying : new boolean[] { false, true }) {
			BillingStore.setPaying(paying);
			unlock("gold");
			screen(Activity.RESULT_OK, null);
			// peek reads the payment Intent without removing it, so screen() can still answer it
			// next.
			Intent payment = await(() -> shadowOf(activity).peekNextStartedActivityForResult()).intent;
			screen(Activity.RESULT_OK, store.paymentResult(payment));
		}
		awaitBilling("OnSuccessfull gold");
		// Restore starts one screen; answering it reports gold again, giving a second
		// OnSuccessfull gold line.
		engine(() -> PurchaseManager.restore(item("gold")));
		screen(Activity.RESULT_OK, null);
		awaitBilling("OnSuccessfull gold", "OnSuccessfull gold");
	}

	@Test
	public void naverPricesAndSellsOnlyToAPayingAccount() throws Exception {
		install("com.nhn.android.appstore");
		// Re-adds gold in KRW; 1200000000 / 1000000 shows as KRW1200.
		BillingStore.addProduct("gold", "Gold", 1200000000, "KRW");
		start("<billing name=\"Naver\"/>");
		unlock("gold");
		engine(() -> PurchaseManager.queryPurchaseInfo("gold"));
		BillingStore.setPaying(true);
		unlock("gold");
		// The expected list holds no failure line for the unlock made while unpaid.
		awaitBilling("ResponseProductInfo gold {price=KRW1200}", "OnSuccessfull gold");
	}

	@Test
	public void tStoreReportsOwnedItemsAndPricesAndSellsOnlyToAPayingAccount() throws Exception {
		owned("gems");
		start("<billing name=\"TStore\"/>");
		awaitBilling("OnSuccessfull gems");
		engine(() -> PurchaseManager.queryPurchaseInfo("gold"));
		// The exact price line is read back rather than spelled out; it must show 0.99 and KRW,
		// and is then used verbatim in the expected lists.
		String info = await(() -> line("ResponseProductInfo gold "));
		assertTrue(info, info.contains("price=0.99") && info.contains("currencyCodeValue=KRW"));
		unlock("gold");
		awaitBilling("OnSuccessfull gems", info, "OnFail gold -1");
		BillingStore.setPaying(true);
		unlock("gold");
		awaitBilling("OnSuccessfull gems", info, "OnFail gold -1", "OnSuccessfull gold");
	}

	@Test
	public void playphoneRestoresOwnedItemsAndSellsOnlyToAPayingAccount() throws Exception {
		owned("gems");
		start("<billing name=\"Playphone\"/>");
		awaitBilling("OnAlreadyPurchased gems");
		unlock("gold");
		// This backend's unpaid failure code is -2.
		awaitBilling("OnAlreadyPurchased gems", "OnFail gold -2");
		BillingStore.setPaying(true);
		unlock("gold");
		awaitBilling("OnAlreadyPurchased gems", "OnFail gold -2", "OnSuccessfull gold");
		assertTrue(isPurchased("gold"));
	}

	@Test
	public void wizQSellsOnlyToAPayingAccount() throws Exception {
		owned("gems");
		start("<billing name=\"WizQ\"/>");
		// No line is awaited at startup; ownership of gems shows only through isPurchased.
		assertTrue(isPurchased("gems"));
		unlock("gold");
		awaitBilling("OnFail gold -1");
		assertFalse(isPurchased("gold"));
		BillingStore.setPaying(true);
		unlock("gold");
		awaitBilling("OnFail gold -1", "OnSuccessfull gold");
		assertTrue(isPurchased("gold"));
	}

	private static byte[] zip(String... pages) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory, so the bytes are read only after
		// the try block ends.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String page : pages) {
				zip.putNextEntry(new ZipEntry(page));
				// Each entry holds the same empty HTML page under the given name.
				zip.write("<html></html>".getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	/** Runs the services the app started, as the system does. */
	private void runServices() {
		// Robolectric does not run started services, so each queued Intent is run as a
		// ZaltatorService through create and one start command; a service started during the loop
		// is picked up by the same loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(ZaltatorService.class, intent).create().startCommand(0, 1);
		}
	}

	@Test
	public void zaltatorSyncsItsConfigurationSellsThroughItsMenuAndShowsNotifications() throws Exception {
		// Stopped in finally, so a failing assertion does not leave the server running.
		StandInServer server = StandInServer.onStartPort();
		try {
			ZaltatorEndpoints zaltator = new ZaltatorEndpoints(server);
			// Points the package download at this server with no retries and a zero sync offset
			// and interval, and names the two pages the zip below holds.
			zaltator.setConfiguration("YOUR_ZALTATOR_APP_ID", "{\"package_url\":\"" + ZaltatorEndpoints.packageUrl(server)
					+ "\",\"socket_timeout_ms\":5000,\"socket_max_retries\":0,\"socket_backoff_mult\":1,"
					+ "\"relative_path_menu\":\"menu.html\",\"relative_path_notifications\":\"news.html\","
					+ "\"periodic_syncs_offset_in_seconds\":0,\"periodic_syncs_interval_in_seconds\":0}");
			zaltator.setPackage(zip("menu.html", "news.html"), "1");
			// One pending notification for this installation, which the resume step later shows as
			// the news page.
			zaltator.setNotifications(Id.installationId(app), "{\"pending_notifications\":1}");
			InAppBillingService play = service(PLAY, "com.android.vending");
			start("<billing name=\"Zaltator\">" + playKey() + "</billing>");
			// The sync runs only inside the started service, after which the package is downloaded
			// and the server has seen one user.
			runServices();
			assertTrue(await(() -> ZaltatorPackageManager.isPackageDownloaded(app)));
			assertEquals(1, zaltator.users().size());

			for (boolean paying : new boolean[] { false, true }) {
				BillingStore.setPaying(paying);
				unlock("gold");
				// Unlock opens the menu page for a result instead of a buy screen.
				IntentForResult menu = shadowOf(activity).getNextStartedActivityForResult();
				assertEquals("menu.html", menu.intent.getData().toString());
				ZaltatorActivity page = Robolectric.buildActivity(ZaltatorActivity.class, menu.intent).setup().get();
				// The menu page's script: the user picks the game's store.
				WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
				Object bridge = shadowOf(view).getJavascriptInterface("ZaltatorBridge");
				// The bridge is reached by reflection on its runtime class; setAccessible lets the
				// call through whatever the method's or class's access.
				Method store = bridge.getClass().getDeclaredMethod("startNativeStore", String.class);
				store.setAccessible(true);
				store.invoke(bridge, "gold");
				// Hands the page's result back to the game as the system would when the page
				// closes.
				shadowOf(activity).callOnActivityResult(menu.requestCode, shadowOf(page).getResultCode(),
						shadowOf(page).getResultIntent());
				// Lets the game act on that result and start the buy screen before buyScreen waits
				// for it.
				ShadowLooper.idleMainLooper();
				buyScreen(play, true);
			}
			awaitBilling("OnFail  -1", "OnSuccessfull gold");
			engine(() -> PurchaseManager.queryPurchaseInfo("gold"));
			engine(PurchaseManager::refreshPurchasesInfo);
			// The refresh adds the owned line and a price line without priceAmount.
			awaitBilling("OnFail  -1", "OnSuccessfull gold", "OnAlreadyPurchased gold",
					"ResponseProductInfo gold {price=0.99, purchaseId=gold}");

			// Back in the game after a pause, the fragment syncs its notifications and shows them.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
			ShadowLooper.idleMainLooper();
			// The notification sync is also a started service, so it must run here before the news
			// page opens.
			runServices();
			IntentForResult news = await(() -> shadowOf(activity).getNextStartedActivityForResult());
			assertEquals("news.html", news.intent.getData().toString());
		} finally {
			// Reached on success and failure alike.
			server.stop();
		}
	}

	@Test
	public void fortumoScreenFailsUnpaidAndSucceedsPaid() throws Exception {
		// Empty settings: this path runs through FortumoBilling directly, not through a <billing>
		// element.
		start("");
		for (boolean paying : new boolean[] { false, true }) {
			BillingStore.setPaying(paying);
			engine(() -> {
				// The game activity is cast to the callback type, so it must implement
				// FortumoBillingCallback.
				FortumoBilling.initialize((FortumoBillingCallback) activity);
				FortumoBilling.start();
			});
			// Builds and sets up the screen that FortumoBilling.start() started; the unpaid round
			// ends in onPaymentFailed and the paid one in onPaymentSuccess.
			Robolectric.buildActivity(FortumoBilling.class, shadowOf(app).getNextStartedActivity()).setup();
		}
		awaitBilling("onPaymentFailed", "onPaymentSuccess");
	}
}
