/*
 * Runs the more-games module end to end under Robolectric. setUp starts a local HTTP server that
 * serves the game and news feeds and image files, and registers a receiver that collects the
 * service's status broadcasts. sync() starts the service, fires its alarm and waits for the next
 * status. Tests then start screens as Android would, using the intents the app recorded, and
 * inspect their views. tearDown stops the server and closes the DBManager singleton.
 */
package com.jaltezo.moregames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltezo.core.share.SocialNetwork;
import com.jaltezo.moregames.activities.GamesListActivity;
import com.jaltezo.moregames.activities.HotGamesList;
import com.jaltezo.moregames.activities.MoreGamesTabActivity;
import com.jaltezo.moregames.activities.MyGamesListActivity;
import com.jaltezo.moregames.activities.NewsActivity;
import com.jaltezo.moregames.activities.information.FreeGameInfoActivity;
import com.jaltezo.moregames.activities.information.InstalledGameInfoActivity;
import com.jaltezo.moregames.activities.information.PaidGameInfoActivity;
import com.jaltezo.moregames.api.LaunchEnum;
import com.jaltezo.moregames.api.NewContnentHelper;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.services.MoreGamesConnectionService;
import com.jaltezo.moregames.utils.Connector;
import com.telvinix.MoreGames;
import com.telvinix.TelvinixException;
import com.telvinix.integrationactivity.IntegrationActivity;
import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import host.GameHost;
import server.MoreGamesEndpoints;
import server.ResourcesEndpoints;
import server.StandInServer;

/**
 * The more-games module as the app joins it: the sync service fed by the stand-in server's
 * catalogue, the tab screen the engine opens, each tab and screen started as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/**
	 * Every icon, screenshot and banner points at this path, which the local server serves from
	 * the module's drawable folder.
	 */
	static final String ICON = "http://127.0.0.1:8765/files/icon.png";
	/**
	 * Three games whose tags pick their lists: hit is hottest, arcade and recommended; paid is new
	 * and puzzle; mine is quest and recommended. Only paid carries a price.
	 */
	static final String GAMES = "<games>"
			+ game("hit", "free", "hottest,arcade,recommendedforyou", "")
			+ game("paid", "paid", "new,puzzle", "<price>4.99</price><currency>USD</currency>")
			+ game("mine", "free", "quest,recommendedforyou", "") + "</games>";
	/**
	 * A news item tied to hit's package, which opens a description, and a promo with a banner and
	 * a link, which opens the link.
	 */
	static final String NEWS = "<items><item><title>Patch</title><apkid>com.example.hit</apkid>"
			+ "<shdsc>Fixes</shdsc><dsc>All fixes</dsc><pubDate>1700000000</pubDate>"
			+ "<expires>4000000000</expires><type>news</type></item><item><title>Sale</title>"
			+ "<pubDate>1700000000</pubDate><expires>4000000000</expires><type>promo</type><banner>" + ICON
			+ "</banner><link>http://promo.example/sale</link></item></items>";

	/**
	 * Status broadcasts in arrival order; awaitStatus reads them by 1-based count.
	 */
	private final List<Intent> statuses = new ArrayList<Intent>();
	private StandInServer server;
	private MoreGamesEndpoints feeds;
	private Application app;

	/**
	 * Every game gets id 1 and two screenshots; price is raw XML placed just before the
	 * screenshots.
	 */
	static String game(String name, String license, String tags, String price) {
		return "<game><id>1</id><apkid>com.example." + name + "</apkid><url>http://games.example/" + name
				+ "</url><name>" + name + "</name><version>1.0</version><license>" + license + "</license><icon>"
				+ ICON + "</icon><tags>" + tags + "</tags><created>2024-01-01</created><shdsc>" + name
				+ " in short</shdsc><dsc>All of " + name + "</dsc><sharetext>Play " + name + "</sharetext>" + price
				+ "<screenshots><screenshot>" + ICON + "</screenshot><screenshot>" + ICON
				+ "</screenshot></screenshots><status>new</status></game>";
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StandInServer.onStartPort();
		feeds = new MoreGamesEndpoints(server);
		// Serves the module's drawables under /files/, so ICON resolves to a real image.
		ResourcesEndpoints.register(server, "/files/", new File("src/main/res/drawable"));
		// Clears Connector's kept instance so no earlier test's instance carries over.
		Connector.makeInstanceNull();
		// Collects each status the module broadcasts under this action.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent);
			}
		}, new IntentFilter("com.elinext.android.welberex.SUBMIT_STATUS"), Context.RECEIVER_NOT_EXPORTED);
	}

	/** The module's singletons outlive a test's application: each test ends them. */
	@After
	public void tearDown() throws Exception {
		server.stop();
		// DBManager's instance field is private, so reflection reaches it, closes it and clears
		// it; otherwise the next test would get a database opened for the previous application.
		Field db = DBManager.class.getDeclaredField("instance");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((DBManager) db.get(null)).close();
			db.set(null, null);
		}
	}

	/** The hourly alarm that the service sets, as Android fires it. */
	private void fireAlarm() throws Exception {
		// Only the next scheduled alarm is fired, by sending its PendingIntent.
		shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
	}

	private Intent awaitStatus(int count) {
		// Waits up to 30 seconds, since the service answers after network round trips.
		if (!GameHost.await(() -> statuses.size() >= count, 30000)) {
			fail("the service broadcast " + statuses.size() + " statuses of " + count);
		}
		// 1-based: awaitStatus(1) returns statuses.get(0).
		return statuses.get(count - 1);
	}

	/** The service that the app asked Android to start runs, and its first status is in. */
	private void runStartedService() throws Exception {
		// Uses the intent the module itself sent, so any extras it passed reach the service.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MoreGamesConnectionService.class, service).create().startCommand(0, 1);
		fireAlarm();
		awaitStatus(1);
	}

	/** Android starts the service, its alarm goes off, and the service tells what it got. */
	private Intent sync() throws Exception {
		// A fresh service each time; it waits for one status past those already in, so
		// back-to-back syncs each wait for their own.
		Robolectric.buildService(MoreGamesConnectionService.class).create().startCommand(0, 1);
		fireAlarm();
		return awaitStatus(statuses.size() + 1);
	}

	private void syncCatalogue() throws Exception {
		feeds.games(GAMES);
		feeds.news(NEWS);
		sync();
	}

	/** The screen that the app last asked Android to start, started as Android starts it. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T startNext() throws Exception {
		// Runs posted main-thread work first, so a startActivity posted there is recorded.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The class comes from the intent's component, so the screen started is whichever one the
		// app chose.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
	}

	private <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ViewGroup rows(Activity screen, int id) {
		return (ViewGroup) screen.findViewById(id);
	}

	private static List<String> titles(Activity screen, int id) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(screen, id).getChildCount(); i++) {
			// Each row is expected to hold a games_title view; a row without one fails with a
			// NullPointerException.
			titles.add(((TextView) rows(screen, id).getChildAt(i).findViewById(R.id.games_title)).getText()
					.toString());
		}
		return titles;
	}

	private void install(String packageName, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		// The shadow package manager then reports the package as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Installs an app with a default-category SEND activity for the MIME type, so share lookups
	 * find it.
	 */
	private void canSend(String packageName, String type) throws Exception {
		install(packageName, "1.0");
		ComponentName send = new ComponentName(packageName, packageName + ".Send");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
	}

	private static String marketPage(String name) {
		return "market://details?id=com.example." + name;
	}

	@Test
	public void theServicePostsBothRequestsFillsTheDatabaseAndBroadcastsTheCounts() throws Exception {
		feeds.games(GAMES);
		feeds.news(NEWS);
		Intent status = sync();
		// All 3 games and 2 news count as updates, and the database keeps all 3 games.
		assertEquals(3, status.getIntExtra("games_updates_count", -1));
		assertEquals(2, status.getIntExtra("news_updates_count", -1));
		assertTrue(status.getBooleanExtra("updates", false));
		assertEquals(3, DBManager.getInstance(app).getGames().size());
		List<String> posts = feeds.posts();
		// Two POSTs, games first: the games POST carries catalog=google and a pid starting
		// com.welberex., and the news POST carries limit=0.
		assertEquals(2, posts.size());
		assertTrue(posts.get(0), posts.get(0).startsWith("/moregames/games ")
				&& posts.get(0).contains("catalog=google") && posts.get(0).contains("pid=com.welberex."));
		assertTrue(posts.get(1), posts.get(1).startsWith("/moregames/news ") && posts.get(1).contains("limit=0"));
	}

	@Test
	public void theEngineOpensTheTabScreenOnTheTabAskedForOnceTheDataIsIn() throws Exception {
		feeds.games("<games>" + game("hit", "free", "hottest", "") + "</games>");
		feeds.news(NEWS);
		GameHost host = new GameHost();
		try {
			IntegrationActivity game = host.launch();
			host.surface(1280, 720);
			NewContnentHelper helper = new NewContnentHelper(game);
			// Called on the game thread before any data exists, so the module has to wait for the
			// service.
			GameHost.onGameThread(() -> helper.startMoreGamesModule(LaunchEnum.DEFAULT));
			runStartedService();

			// The call made before the data opens once it is in. By default the tab with more that is
			// fresh: 1 game, 2 news, then 3 games, 2 news.
			MoreGamesTabActivity tabs = startNext();
			assertEquals(MoreGamesTabActivity.NEWS_TAB_TAG, tabs.getTabHost().getCurrentTabTag());
			syncCatalogue();
			helper.startMoreGamesModule(LaunchEnum.DEFAULT);
			// Now the data is in, the call opens the tab screen right away, with tab index 1 in
			// its extra.
			assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("target_tab", -1));

			// Leaving the module stops the service while Android runs it.
			ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
			running.service = new ComponentName(app, MoreGamesConnectionService.class);
			// Listed as running, so stopServiceConnection finds a service to stop.
			shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
			helper.stopServiceConnection();
			assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());

			// Without the catalogue the engine's call opens the settings' link, which must be given.
			MoreGames link = new MoreGames(game, TelvinixTools.getTelvinixToolsInstance());
			// With welberex=false and a link, the engine's call opens the link in a view intent.
			link.init(node("<more_games welberex=\"false\" link=\"http://games.example/\"/>"));
			GameHost.onGameThread(() -> link.startMoreGamesModule());
			ShadowLooper.idleMainLooper();
			assertEquals("http://games.example/", shadowOf(app).getNextStartedActivity().getDataString());
			try {
				// A node with neither the catalogue flag nor a link fails init.
				new MoreGames(game, TelvinixTools.getTelvinixToolsInstance()).init(node("<more_games/>"));
				fail("no catalogue and no link");
			} catch (TelvinixException expected) {
			}
		} finally {
			// In finally, so a failed assertion does not leave the host running.
			host.shutdown();
		}
	}

	@Test
	public void theEngineOpensTheTabAskedForWhileTheSettingsRequestAwaitsTheData() throws Exception {
		feeds.games(GAMES);
		feeds.news(NEWS);
		GameHost host = new GameHost();
		try {
			IntegrationActivity game = host.launch();
			host.surface(1280, 720);
			// Its init asks for the counts, so the engine's call finds a request awaiting the data.
			MoreGames catalogue = new MoreGames(game, TelvinixTools.getTelvinixToolsInstance());
			catalogue.init(node("<more_games welberex=\"true\"/>"));
			GameHost.onGameThread(() -> catalogue.startMoreGamesModule());
			runStartedService();
			MoreGamesTabActivity tabs = startNext();
			// 3 games against 2 news, so the tab with more fresh items, hot, is chosen.
			assertEquals(MoreGamesTabActivity.HOT_TAB_TAG, tabs.getTabHost().getCurrentTabTag());
		} finally {
			host.shutdown();
		}
	}

	private static Node node(String xml) throws Exception {
		// Returns the root element, whose attributes init reads.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void eachTabShowsTheRowsOfTheDatabase() throws Exception {
		syncCatalogue();
		install("com.example.mine", "1.0");
		MoreGamesTabActivity tabs = start(MoreGamesTabActivity.class);
		// After a full sync the default tab is hot.
		assertEquals(MoreGamesTabActivity.HOT_TAB_TAG, tabs.getTabHost().getCurrentTabTag());

		Activity hot = start(HotGamesList.class);
		assertEquals("hit", text(hot, R.id.hits_games_title));
		assertEquals("paid", text(hot, R.id.new_games_title));
		// The recommended list holds the recommendedforyou games in feed order, and installed mine
		// is still listed.
		assertEquals(Arrays.asList("hit", "mine"), titles(hot, R.id.recommended_list));
		((ViewGroup) hot.findViewById(R.id.hits_layout).getParent()).getChildAt(0).performClick(); // Hits
		// That header opens a list of only the hottest-tagged games.
		Activity hits = startNext();
		assertEquals(Arrays.asList("hit"), titles(hits, R.id.games_list));

		Activity all = start(GamesListActivity.class);
		assertEquals(Arrays.asList("hit", "paid", "mine"), titles(all, R.id.all_games_list));
		// Only paid carries the puzzle tag; quest counts 1 (mine) and simulation counts 0.
		assertEquals(Arrays.asList("paid"), titles(all, R.id.brain_and_puzzle_list));
		assertEquals("1", text(all, R.id.count_quest_adventures));
		assertEquals("0", text(all, R.id.count_sim_strategy));
		// Category lists start hidden, and a click on the category header shows them.
		assertEquals(View.GONE, rows(all, R.id.arcade_and_action_list).getVisibility());
		click(all, R.id.arcade_and_action_category);
		assertEquals(View.VISIBLE, rows(all, R.id.arcade_and_action_list).getVisibility());

		Activity news = start(NewsActivity.class);
		// Both news items appear, the promo included.
		assertEquals(2, ((AdapterView<?>) news.findViewById(R.id.gridview)).getCount());

		Activity mine = start(MyGamesListActivity.class);
		// My games holds only installed games, and their price label reads Play.
		assertEquals(Arrays.asList("mine"), titles(mine, R.id.games_list));
		assertEquals("Play", ((TextView) mine.findViewById(R.id.games_price)).getText());
	}

	@Test
	public void aGameWithoutTagsIsListed() throws Exception {
		// The tags element is removed, not left empty, and the game is still listed.
		feeds.games("<games>" + game("bare", "free", "", "").replace("<tags></tags>", "") + "</games>");
		feeds.news(NEWS);
		sync();
		assertEquals(Arrays.asList("bare"), titles(start(GamesListActivity.class), R.id.all_games_list));
	}

	@Test
	public void aGameRowOpensItsInfoScreenWhoseButtonGoesToTheMarketOrPlaysIt() throws Exception {
		syncCatalogue();
		install("com.example.mine", "1.0");
		ComponentName mineMain = new ComponentName("com.example.mine", "com.example.mine.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mineMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mineMain, launcher);
		Activity all = start(GamesListActivity.class);
		ViewGroup games = rows(all, R.id.all_games_list);

		// Rows follow feed order: hit (free, not installed), paid, then mine (installed).
		games.getChildAt(0).performClick();
		Activity free = startNext();
		assertEquals(FreeGameInfoActivity.class, free.getClass());
		assertEquals("Install", text(free, R.id.downloadBtn));
		click(free, R.id.downloadBtn);
		assertEquals(marketPage("hit"), shadowOf(app).getNextStartedActivity().getDataString());
		// Its screenshots open in the viewer, a dot for each.
		((AdapterView<?>) free.findViewById(R.id.screens_gallery)).performItemClick(null, 1, 1);
		Activity viewer = startNext();
		// The feed gives two screenshots, so the viewer shows two dots.
		assertEquals(2, rows(viewer, R.id.checkBolls).getChildCount());

		games.getChildAt(1).performClick();
		Activity paid = startNext();
		assertEquals(PaidGameInfoActivity.class, paid.getClass());
		click(paid, R.id.buyBtn);
		assertEquals(marketPage("paid"), shadowOf(app).getNextStartedActivity().getDataString());

		games.getChildAt(2).performClick();
		Activity installed = startNext();
		assertEquals("Play", text(installed, R.id.playBtn));
		click(installed, R.id.playBtn);
		// Play launches the launcher activity registered above for mine.
		assertEquals(mineMain, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aFreeGameInstalledMeanwhileShowsAsInstalledWithTheRecommendedGames() throws Exception {
		syncCatalogue();
		rows(start(GamesListActivity.class), R.id.all_games_list).getChildAt(0).performClick();
		// Built by hand from the recorded intent so it can be paused and resumed after the
		// install.
		ActivityController<FreeGameInfoActivity> free = Robolectric.buildActivity(FreeGameInfoActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		install("com.example.hit", "1.0");
		free.pause().resume();
		// On resume it sees hit installed, finishes, and opens the installed-game screen.
		assertTrue(free.get().isFinishing());
		Activity installed = startNext();
		assertEquals(InstalledGameInfoActivity.class, installed.getClass());
		assertEquals(2, rows(installed, R.id.recommended_gallery).getChildCount());
	}

	@Test
	public void aNewsRowOpensItsDescriptionOrItsLink() throws Exception {
		syncCatalogue();
		Activity news = start(NewsActivity.class);
		AdapterView<?> rows = news.findViewById(R.id.gridview);

		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		Activity description = startNext();
		assertEquals("Patch", text(description, R.id.news_descr_title));
		// pubDate is read as seconds and shown as MM.dd.yy in the default time zone.
		assertEquals(new SimpleDateFormat("MM.dd.yy").format(new Date(1700000000000L)), text(description, R.id.Date));
		click(description, R.id.get_it_btn);
		assertEquals(marketPage("hit"), shadowOf(app).getNextStartedActivity().getDataString());
		// A tablet in landscape shows it in the news tab's pane instead.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		// Rebuilt under those qualifiers, the description screen finishes at once.
		assertTrue(Robolectric.buildActivity(description.getClass(), description.getIntent()).setup().get()
				.isFinishing());

		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		// The promo row has a link, so it opens the link instead of a description.
		assertEquals("http://promo.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theShareDialogListsTheMatchingAppsOrSaysThereAreNone() throws Exception {
		syncCatalogue();
		rows(start(GamesListActivity.class), R.id.all_games_list).getChildAt(0).performClick();
		Activity info = startNext();

		click(info, R.id.shareBtn);
		ShadowLooper.idleMainLooper();
		// No installed app handles SEND yet, so a toast shows instead of the dialog.
		assertEquals("No app to share with", ShadowToast.getTextOfLatestToast());

		canSend("com.facebook.katana", "text/plain");
		canSend("com.example.notes", "text/plain");
		canSend("com.example.mail", "message/rfc822");
		click(info, R.id.shareBtn);
		ShadowLooper.idleMainLooper();
		ListView apps = ShadowDialog.getLatestDialog().findViewById(com.jaltezo.core.R.id.share_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			SocialNetwork app = (SocialNetwork) apps.getAdapter().getItem(i);
			names.add(app.getServiceName() + " " + app.getService().getPackage() + " "
					+ app.getService().getStringExtra(Intent.EXTRA_TEXT));
		}
		// Only the packages the module knows are listed: the first text/plain app and the
		// message/rfc822 mail app. com.example.notes is left out even though it sends text/plain.
		// Each entry carries the game's share text, Play hit.
		assertEquals(Arrays.asList("com.facebook.katana com.facebook.katana Play hit",
				"com.example.mail com.example.mail Play hit"), names);
	}

	@Test
	public void aFailedSyncKeepsTheDataWaitsForTheNetworkOrTriesAgain() throws Exception {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// With no active network the sync posts nothing and reports 0 games.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent status = sync();
		assertEquals(0, status.getIntExtra("games_updates_count", -1));
		assertTrue(feeds.posts().isEmpty());

		// Offline, it waits for the network to come back.
		feeds.games(GAMES);
		feeds.news(NEWS);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// The connectivity broadcast alone brings the second status, with 3 games; no alarm is
		// fired.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(3, awaitStatus(2).getIntExtra("games_updates_count", -1));

		// An empty answer: five tries, three seconds apart; the games stay.
		feeds.games(null);
		fireAlarm();
		// The 8th status overall: 2 earlier plus six from this round.
		awaitStatus(2 + 6);
		// 2 posts from the reconnected sync plus 5 games tries; news is not posted again because
		// the games request never succeeds.
		assertEquals(2 + 5, feeds.posts().size());
		assertEquals(3, DBManager.getInstance(app).getGames().size());
		// The last status, index 7, still reports 3 games.
		assertEquals(3, statuses.get(7).getIntExtra("games_updates_count", -1));
	}
}
