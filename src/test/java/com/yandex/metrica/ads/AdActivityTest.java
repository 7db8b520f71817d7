/*
 * Tests AdActivity when started with the extras the ad SDK passes: a window type, a result
 * receiver, one content extra and an interstitial config. The receiver records every status code
 * in the order it arrives. The tests drive the lifecycle through ActivityController, and they call
 * WebView client callbacks themselves because Robolectric's web view loads nothing. They then
 * check the codes, the views found by id and the intents started. The last test points the action
 * dialog's report URLs at a local server and checks which ones were requested.
 */
package com.yandex.metrica.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.GameHost;
import server.StandInServer;

/**
 * The Yandex ads screen, started as the ad SDK starts it, with a receiver for its status codes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
	/**
	 * JUnit makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private String followedAction;
	/**
	 * A null handler makes send call onReceiveResult on the sending thread, so the codes are in
	 * place as soon as the call returns.
	 */
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int code, Bundle data) {
			codes.add(code);
			// Only the code-11 bundle is read, for the URL of the action followed.
			if (code == 11) {
				followedAction = data.getString("followed_action");
			}
		}
	};

	/**
	 * Uses a default AdConfig, which sets no size headers.
	 */
	private ActivityController<AdActivity> build(String windowType, String key, String value) {
		return build(windowType, key, value, new AdConfig());
	}

	/**
	 * The config may be null; one test passes null to check the HTML still loads.
	 */
	private ActivityController<AdActivity> build(String windowType, String key, String value, AdConfig config) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
				.putExtra("window_type", windowType).putExtra("extra_receiver", receiver).putExtra(key, value)
				.putExtra("extra_interstitial_cfg", config);
		return Robolectric.buildActivity(AdActivity.class, intent);
	}

	/**
	 * Gives the on-screen part of the view, so a clipped or hidden view yields a smaller or empty
	 * rectangle.
	 */
	private static Rect shown(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		return rect;
	}

	@Test
	public void interstitialShowsItsHtmlAndReportsOpenedDisplayedAndClosed() {
		// setup() runs create, start and resume, which alone give codes 5 and 2.
		ActivityController<AdActivity> controller = build("window_type_interstitial", "extra_raw_interstitial",
				"<p>Ad</p>").setup();
		WebView web = controller.get().findViewById(2);
		// endsWith allows the activity to put markup before the ad's HTML.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>Ad</p>"));
		// The test reports the page as finished, in the web view's place.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		((ViewGroup) web.getParent()).getChildAt(1).performClick();
		// Clicking the container's second child, the close button, finishes the activity.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// After the 5 and 2 from setup, the codes 0, 3 and 4 arrive across page finish, close and
		// destroy.
		assertEquals(Arrays.asList(5, 2, 0, 3, 4), codes);
	}

	@Test
	public void interstitialReportsATappedLinkAsAnAdActionAndARedirection() {
		WebView web = build("window_type_interstitial", "extra_raw_interstitial", "<a href='https://ads.example/go'>Go</a>")
				.setup().get().findViewById(2);
		// A tapped link gives 12 and then 1 after the setup pair.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/go");
		assertEquals(Arrays.asList(5, 2, 12, 1), codes);
	}

	@Test
	public void interstitialCentresASizedAndAFullScreenAdOverItsBackingWithTheWholeCloseButtonAtItsCorner() {
		AdConfig sized = new AdConfig();
		// Only getHeaderField is answered; the width of 280 and height of 200 give the sized
		// config.
		sized.parseHeaders(RuntimeEnvironment.getApplication(), new HttpURLConnection(null) {
			@Override
			public String getHeaderField(String name) {
				return "YMAd-Width".equals(name) ? "280" : "YMAd-Height".equals(name) ? "200" : null;
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		});
		// The sized config and a default one must both pass the same layout checks.
		for (AdConfig config : Arrays.asList(sized, new AdConfig())) {
			AdActivity activity = build("window_type_interstitial", "extra_raw_interstitial", "<p>Ad</p>", config)
					.setup().get();
			// Runs the posted layout work so the rectangles below are final.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric gives a web view no frame: the ad's place is told by the backing and button.
			View web = activity.findViewById(2);
			ViewGroup container = (ViewGroup) web.getParent();
			Rect screen = shown(activity.getWindow().getDecorView()), close = shown(container.getChildAt(1));
			Rect backing = shown(((ViewGroup) container.getParent()).getChildAt(0));
			// A delta of 1 allows for halving an odd size.
			assertEquals(screen.centerX(), backing.centerX(), 1);
			assertEquals(screen.centerY(), backing.centerY(), 1);
			// The backing takes the web view's measured size exactly, so it marks where the ad
			// lies.
			assertEquals(web.getMeasuredWidth(), backing.width());
			assertEquals(web.getMeasuredHeight(), backing.height());
			// Being 25x25 on screen shows that no part of the close button is clipped.
			assertEquals(25, close.width());
			assertEquals(25, close.height());
			// The button's right and top edges lie within 12 px of the backing's, so it sits at
			// the top-right corner.
			assertTrue(close + " " + backing,
					Math.abs(close.right - backing.right) <= 12 && Math.abs(close.top - backing.top) <= 12);
		}
	}

	@Test
	public void browserLoadsTheUrlUnderItsControlPanelAndCloses() {
		AdActivity activity = build("window_type_browser", "extra_browser_url", "https://ads.example/page")
				.setup().get();
		assertEquals("https://ads.example/page", shadowOf(activity.browserView).getLastLoadedUrl());
		// Panel id 1 holds three children, and the third one closes the activity.
		ViewGroup panel = activity.findViewById(1);
		assertEquals(3, panel.getChildCount());
		panel.getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void browserButtonsShowTwoPicturesOfDifferentColours() {
		ViewGroup panel = build("window_type_browser", "extra_browser_url", "https://ads.example/page").setup().get()
				.findViewById(1);
		Bitmap open = ((BitmapDrawable) ((ImageView) panel.getChildAt(1)).getDrawable()).getBitmap();
		Bitmap close = ((BitmapDrawable) ((ImageView) panel.getChildAt(2)).getDrawable()).getBitmap();
		// The centre pixels of the two button bitmaps must differ.
		assertNotEquals(open.getPixel(open.getWidth() / 2, open.getHeight() / 2),
				close.getPixel(close.getWidth() / 2, close.getHeight() / 2));
	}

	@Test
	public void whitenessHandsTheUrlOnAndFinishesOnTheSecondResume() {
		// Setup hands the URL on as a VIEW intent and reports 6 and 7, but the activity stays
		// open.
		ActivityController<AdActivity> controller = build("window_type_whiteness", "extra_reviewer_url",
				"https://ads.example/review").setup();
		Intent handed = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, handed.getAction());
		assertEquals("https://ads.example/review", handed.getDataString());
		assertEquals(Arrays.asList(6, 7), codes);
		assertFalse(controller.get().isFinishing());
		// Leaving and then resuming again finishes it.
		controller.pause().stop().restart().start().resume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void whitenessRecreatedWhileTheUserIsAwayFinishesOnReturnWithoutOpeningTheLinkAgain() {
		ActivityController<AdActivity> first = build("window_type_whiteness", "extra_reviewer_url",
				"https://ads.example/review").setup();
		Bundle state = new Bundle();
		// The state is saved while the user is away, then the activity is destroyed.
		first.pause().stop().saveInstanceState(state).destroy();
		AdActivity again = build("window_type_whiteness", "extra_reviewer_url", "https://ads.example/review")
				.setup(state).get();
		// Restored from that state, it finishes at once and adds only 8, without opening the link
		// again.
		assertTrue(again.isFinishing());
		assertEquals(Arrays.asList(6, 7, 8), codes);
	}

	@Test
	public void interstitialWithoutItsConfigShowsItsHtml() {
		WebView web = build("window_type_interstitial", "extra_raw_interstitial", "<p>Ad</p>", null).setup().get()
				.findViewById(2);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>Ad</p>"));
		assertEquals(Arrays.asList(5, 2), codes);
	}

	@Test
	public void unknownWindowTypeFinishesAtOnce() {
		// Only create runs; an unknown type finishes there and reports no code.
		assertTrue(build("window_type_other", "extra_browser_url", null).create().get().isFinishing());
		assertTrue(codes.isEmpty());
	}

	@Test
	public void actionDialogPingsTheReportUrlOfTheActionClicked() throws Exception {
		StandInServer server = new StandInServer(0);
		// Each report path answers 204 with an empty body.
		server.handle("/report/", exchange -> StandInServer.reply(exchange, 204, ""));
		try {
			String report = server.url() + "/report/";
			// Two actions, each with its own report URL, plus click, cancel and tracking URLs on
			// the same server.
			String json = new JSONObject().put("actions", new JSONArray()
					.put(new JSONObject().put("description", "Visit").put("actionURL", "https://ads.example/visit")
							.put("reportURL", report + "visit"))
					.put(new JSONObject().put("description", "Install").put("actionURL", "market://details?id=x")
							.put("reportURL", report + "install")))
					.put("clickReportURL", report + "click").put("cancelReportURL", report + "cancel")
					.put("trackingURL", report + "tracking").toString();
			AdActivity activity = build("window_type_interstitial", "extra_raw_interstitial", "<p>Ad</p>")
					.setup().get();
			// The dialog is anchored at the rectangle (0,400)-(200,450); its list has id 5.
			ListView list = AdHelpers.createDialog(activity, new Rect(0, 400, 200, 450), activity, null, json, 0)
					.findViewById(5);
			shadowOf(Looper.getMainLooper()).idle();
			// Position 1 is "Install": the click, tracking and install reports are expected, with
			// its actionURL as the followed action.
			list.performItemClick(null, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			List<String> expected = Arrays.asList("GET /report/click", "GET /report/tracking", "GET /report/install");
			// The reports are sent asynchronously, so the test waits up to 5 s and asserts
			// afterwards with the requests in the message.
			GameHost.await(() -> server.requests().containsAll(expected));
			assertTrue(server.requests().toString(), server.requests().containsAll(expected));
			assertFalse(server.requests().contains("GET /report/visit"));
			assertEquals("market://details?id=x", followedAction);
			assertTrue(codes.containsAll(Arrays.asList(9, 11, 10)));
		} finally {
			// The server stops even when an assertion fails.
			server.stop();
		}
	}
}
