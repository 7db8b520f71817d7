/*
 * Drives the SDK's flyer card and bottom bar inside a real activity under Robolectric, with the
 * harness's server answering their requests and recording redemptions, stats and tracking calls.
 * Each test first sets the server's answers, then place() or start() brings up the session and the
 * screen. The assertions poll with until() because loading runs asynchronously. The activity and
 * overlay fields are set by place() and reused by tests that build further cards in the same
 * overlay.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.activity.TelbeVioActivity;
import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.TelbeVioFlyerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.SdkRecord;

/**
 * The TelbeVio SDK's cards and bars as an app places them over its screen: a flyer card in its
 * overlay, showing a flyer or an ad card from the stand-in server, and the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TelbeVioCardsTest extends TelbeVioHarness {
	private Activity activity;
	private TelbeVioFlyerView overlay;

	/** The game with the given ads allowed, and the main screen with a flyer card in its overlay. */
	private FlyerCard place(String ads) throws Exception {
		// Ads are set before start(), and the session is first read from an empty object, so the
		// availability awaited next comes from this setting.
		telbevio.setAds(ads);
		ZeeApplication.getSession().read(new JsonObject());
		start();
		// Waits for either kind to be enabled, so a test that allows only flyers or only ads
		// doesn't hang here.
		until(() -> ZeeApplication.getSession().getAdAvailability().isAdEnabled()
				|| ZeeApplication.getSession().getAdAvailability().isFlyerEnabled());
		activity = open(TelbeVioActivity.class, new Intent());
		overlay = new TelbeVioFlyerView(activity);
		// -1 is MATCH_PARENT both ways, so the overlay covers the whole screen as the card's
		// container.
		activity.addContentView(overlay, new ViewGroup.LayoutParams(-1, -1));
		FlyerCard card = new FlyerCard(activity, overlay);
		overlay.addView(card);
		return card;
	}

	/** Loads the card for a caller's message and gives the answer's code. */
	private static int load(FlyerCard card) {
		Message[] answer = new Message[1];
		// The looper recycles a message once its callback returns, so the callback keeps a copy
		// made with Message.obtain; reading the original afterwards could see cleared fields.
		card.load(new Handler(Looper.getMainLooper(), message -> {
			answer[0] = Message.obtain(message);
			return true;
		}).obtainMessage());
		until(() -> answer[0] != null);
		// arg1 carries the load's outcome, compared with FlyerCard.OK or NO_FLYERCARD_AVAILABLE.
		return answer[0].arg1;
	}

	private <V extends View> V find(View root, String name) {
		// Gives null while the layout holding that id isn't inflated yet, which lets tests poll
		// for a view's arrival.
		return root.findViewById(id(name));
	}

	@Test
	public void aFlyerIsRedeemedByAValidMailAndClosedAndNoneIsAnsweredWhenNoneIsOffered() throws Exception {
		telbevio.setFlyer("{available:true,id:6,title:'Free coffee',description:'One cup'}");
		telbevio.setCoupon(6, "{title:'Free coffee',code:'COFFEE'}");
		FlyerCard card = place("{flyerEnabled:true}");
		assertEquals(FlyerCard.OK, load(card));
		card.showFlyer();
		until(() -> find(card, "cuponMail") != null);
		assertTrue(overlay.isShown());
		assertEquals("Free coffee", text(card, "flyer_title"));

		// Redeeming with the mail field empty must be refused with a toast.
		find(card, "cuponRedeem").performClick();
		until(() -> "Invalid e-mail".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) find(card, "cuponMail")).setText("guy@mail.example");
		find(card, "cuponRedeem").performClick();
		until(() -> find(card, "viewItIn") != null);
		// The server records each redemption as the flyer id and the mail, here 6 and the typed
		// address.
		assertEquals(Arrays.asList("6 guy@mail.example"), telbevio.redeemed());
		find(card, "cuponExitButton").performClick();
		until(() -> overlay.getVisibility() == View.GONE);

		telbevio.setFlyer("{available:false}");
		// A fresh card is needed since the first one was closed; with nothing offered, its load
		// answers the no-flyer code.
		assertEquals(FlyerCard.NO_FLYERCARD_AVAILABLE, load(new FlyerCard(activity, overlay)));
	}

	@Test
	public void aRemindedRewardShowsItsDiscountAndOpensTheReward() throws Exception {
		telbevio.setFlyer("{available:true,notified:true,id:6,title:'Cake',brand:{name:'Acme'},oldPrice:20.0,newPrice:15.0,rewardId:9}");
		FlyerCard card = place("{flyerEnabled:true}");
		signIn();
		// Loaded without a caller's message; the reminder layout appearing is what the test waits
		// on.
		card.load();
		until(() -> find(card, "reminder_brand_name") != null);
		assertEquals("Acme", text(card, "reminder_brand_name"));
		assertEquals("20.0", text(card, "offerDiscountLastPrice"));
		assertEquals("15.0", text(card, "offerDiscountNewPrice"));

		find(card, "cuponRedeem").performClick();
		// The redeem button opens the reward, whose id comes from rewardId (9), not from the flyer
		// id (6).
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleRewardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(9, next.getIntExtra("cupon_id", -1));
	}

	private WebView banner(FlyerCard card) {
		// Each ad card load sends one impression request, and the banner view is looked up only
		// after it.
		until(() -> server.requests().contains("GET /telbevio/track/impression"));
		return find(card, "bannerView");
	}

	@Test
	public void anAdCardShowsTheServersPageTracksTheLinkFollowedAndReportsItsClose() throws Exception {
		telbevio.setCard("{available:true,id:31,name:'Acme',url:'" + server.url() + "/telbevio/ad'}");
		telbevio.setAdPage("<a href='http://acme.example/buy'>Buy</a> <a href='zr://closeWindow'>Close</a>");
		FlyerCard card = place("{adEnabled:true,advertiserTracked:true}");
		card.load();
		WebView page = banner(card);
		// The card shows the fetched page's HTML as data rather than loading its URL, so the
		// markup arrives unchanged.
		assertEquals("<a href='http://acme.example/buy'>Buy</a> <a href='zr://closeWindow'>Close</a>",
				shadowOf(page).getLastLoadDataWithBaseURL().data);

		// Following the outside link yields the click-tracking request; the close link then sends
		// one stats record and hides the overlay.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://acme.example/buy");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zr://closeWindow");
		until(() -> telbevio.stats().size() == 1 && server.requests().contains("GET /telbevio/track/click"));
		JsonObject stats = telbevio.stats().get(0);
		assertEquals(31, stats.get("card").getAsInt());
		assertEquals(-98065, stats.get("status").getAsInt());
		assertEquals("Acme", stats.get("adv").getAsString());
		assertEquals(View.GONE, overlay.getVisibility());

		FlyerCard next = new FlyerCard(activity, overlay);
		next.load();
		// Waiting for a second impression tells this card's page apart from the first one's.
		until(() -> Collections.frequency(server.requests(), "GET /telbevio/track/impression") == 2);
		WebView errorPage = find(next, "bannerView");
		// Closing through the error link reports a status different from the plain close, as the
		// two asserted values show.
		shadowOf(errorPage).getWebViewClient().shouldOverrideUrlLoading(errorPage, "zr://closeWindowWithError");
		until(() -> telbevio.stats().size() == 2);
		assertEquals(-98066, telbevio.stats().get(1).get("status").getAsInt());
	}

	@Test
	public void aCardThatFailsGivesWayToTheFlyerAndAMoPubCardGoesToItsTemplate() throws Exception {
		telbevio.setCard("{available:true,id:32,name:'Gone',url:'" + server.url() + "/telbevio/ad'}");
		telbevio.setFlyer("{available:true,id:6,title:'Free coffee'}");
		FlyerCard card = place("{adEnabled:true,flyerEnabled:true}");
		// No ad page is set in this test, so the card fails; the flyer is shown in its place, and
		// the failure still records stats under card 32.
		card.load();
		until(() -> find(card, "cuponMail") != null);
		assertEquals(32, telbevio.stats().get(0).get("card").getAsInt());

		// A url that isn't a URL also falls back to the flyer.
		telbevio.setCard("{available:true,id:35,name:'Bad',url:'nowhere'}");
		FlyerCard next = new FlyerCard(activity, overlay);
		next.load();
		until(() -> find(next, "cuponMail") != null);

		telbevio.setCard("{available:true,id:33,name:'MoPub',url:'http://ads.mopub.com/m/ad?v=1&id=77'}");
		new FlyerCard(activity, overlay).load();
		// A URL on that ad host goes to the provider's card template, which logs the id parameter
		// taken from the URL (77).
		until(() -> SdkRecord.lines().contains("shown MoPub card 77"));
	}

	@Test
	public void theBottomBarShowsThePlayerAndFollowsTheScore() throws Exception {
		telbevio.profile(ANN).addProperty("nick", "Annabella");
		start();
		signIn();
		activity = open(TelbeVioActivity.class, new Intent());
		BarBottom bar = new BarBottom(activity);
		activity.addContentView(bar, new ViewGroup.LayoutParams(-1, -2));
		// The window shows the bar as Android tells it; Robolectric leaves a window's visibility GONE.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// The bar starts from the signed-in player's score of 100 points.
		until(() -> "100 points".equals(text(bar, "banner_reg_score")));
		// A nick longer than eight letters is cut to its first eight followed by "...".
		assertEquals("Annabell...", text(bar, "barName"));

		TelbeVio.sendPoints(50, 2);
		// Points sent are added to the shown score: 100 plus 50 gives 150.
		until(() -> "150 points".equals(text(bar, "banner_reg_score")));

		ApiClient.getInstance().logout();
		signIn();
		// After a logout and a new sign-in, the bar shows the player's name again.
		until(() -> "Annabell...".equals(text(bar, "barName")));

		// A bar taken off its screen no longer hears of a new locale.
		((ViewGroup) bar.getParent()).removeView(bar);
		// setLocale calls the listeners only when the id changes; once the bar is removed, its
		// handler must have no message of that code queued afterwards.
		LocaleSettings.getInstance().setLocale(7, "lt");
		assertFalse(bar.handler.hasMessages(-90));
	}
}
