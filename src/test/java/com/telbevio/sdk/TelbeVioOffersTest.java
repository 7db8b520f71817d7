/*
 * Opens each offer screen of the SDK the way Android would start it. It checks what the screen
 * shows from the server's answers and what it sends back: saved filter choices, a purchase and a
 * registration. Tests set the server's data, call start() and possibly signIn(), then open or
 * build the activity. They poll with until() because the screens fill asynchronously. confirm()
 * lets the purchase tests accept whichever confirmation dialog appeared last.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The TelbeVio SDK's offer screens: rewards, offer filter, game, offer and reward, each opened
 * as Android starts it, talking to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TelbeVioOffersTest extends TelbeVioHarness {

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog that is
	 * showing.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theRewardsListShowsTheGroupsAGroupAloneAndOpensAnOfferAndItsHeaderRegistersAGuest() throws Exception {
		telbevio.setRewards("[{id:1,name:'Food',rewards:[{id:11,title:'Pizza',points:50},{id:12,title:'Cake',points:30}]},"
				+ "{id:2,name:'Games',rewards:[{id:21,title:'Chess',points:70}]}]");
		start();
		RewardsActivity activity = open(RewardsActivity.class, new Intent());
		ListView list = view(activity, "rewardsList");
		// Two group headers plus three rewards make five rows (Food, Pizza, Cake, Games, Chess),
		// so row 3 is the second group's header.
		until(() -> list.getAdapter().getCount() == 5);
		assertEquals("Games", text(list.getAdapter().getView(3, null, list), "rewardsGroupName"));

		// The header's more button narrows the list to that group: its header and its one reward
		// make two rows.
		list.getAdapter().getView(3, null, list).findViewById(id("rewardsGroupMore")).performClick();
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Chess", text(list.getAdapter().getView(1, null, list), "rewardsItemTitle"));
		// Row 1 is the group's only reward, so the started offer carries its id 21 as OFFER_ID.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleOfferActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("OFFER_ID", -1));

		// The list's register button signs up a guest by mail; the leaderboard button appearing in
		// the top menu marks the registration as done.
		view(activity, "butRegister").performClick();
		type(activity, "registerMail", "bob@mail.example");
		view(activity, "registerButton").performClick();
		until(() -> view(activity, "topMenuLeaderboardButton") != null);
	}

	@Test
	public void theOfferFilterShowsItsSectionsAndSavesAChoiceAndASortingChange() throws Exception {
		telbevio.setFilters("{categories:[{id:1,name:'Food'},{id:2,name:'Travel'}],locations:[{id:5,name:'Riga'}],"
				+ "brands:[{id:7,name:'Acme'}],types:[{id:8,name:'Coupon'},{id:9,name:'Gift'}],"
				+ "sections:[{id:1,titleKey:'offer_sort_points'},{id:2,titleKey:'offer_sort_date'}],"
				+ "selected:{category:{id:2},types:[{id:9}]}}");
		start();
		OfferFilterActivity activity = open(OfferFilterActivity.class, new Intent());
		ViewGroup categories = view(activity, "offerFilterCategory");
		ViewGroup types = view(activity, "offerFilterType");
		ViewGroup sorting = view(activity, "offerFilterSorting");
		// One sorting row is built per section, two here.
		until(() -> sorting.getChildCount() == 2);
		// Runs main-looper work still pending once the rows exist, so what was posted while
		// filling them has run before the checks are asserted.
		ShadowLooper.idleMainLooper();
		// The selection names category 2 and type 9, each the second entry of its list, so index 1
		// is checked in both.
		assertTrue(((CheckedTextView) categories.getChildAt(1)).isChecked());
		assertTrue(((CheckedTextView) types.getChildAt(1)).isChecked());
		// A sorting row's text comes from its section's titleKey.
		assertEquals("Points", text(sorting.getChildAt(0), "offer_filter_sort"));

		categories.getChildAt(0).performClick();
		// A tapped category is saved to the server as the selection, here the first one with id 1.
		until(() -> telbevio.filters().getAsJsonObject("selected").getAsJsonObject("category").get("id").getAsInt() == 1);
		sorting.getChildAt(1).performClick();
		// The chosen sorting moves to the top row at once, before the server's saved order is
		// awaited.
		assertEquals("Date", text(sorting.getChildAt(0), "offer_filter_sort"));
		until(() -> telbevio.filters().getAsJsonArray("sections").get(0).getAsJsonObject().get("id").getAsInt() == 2);
		JsonObject date = telbevio.filters().getAsJsonArray("sections").get(0).getAsJsonObject();
		// The date sorting now leads the saved sections and is stored as descending.
		assertTrue(date.get("descending").getAsBoolean());

		// Filters shown again replace the rows shown before.
		telbevio.setFilters("{categories:[{id:3,name:'Toys'}],locations:[],brands:[],types:[],sections:[],"
				+ "selected:{category:{id:3},types:[]}}");
		// Loading through a new callback redraws the rows: only the one new category remains.
		ZeeApplication.getSession().loadFilters(new FilterLoadCallback(activity));
		until(() -> categories.getChildCount() == 1);
	}

	@Test
	public void aGameShowsItsDetailsAndItsPlatformButtonOpensItsLink() throws Exception {
		telbevio.setGame(4, "{title:'Chess',version:'1.2',developer:{dn:'Deep'},description:'Play chess',"
				+ "screenshots:['" + server.url() + "/shot.png'],platforms:[{link:'http://store.example/chess'}]}");
		start();
		SingleGameActivity activity = open(SingleGameActivity.class, new Intent().putExtra("game_id", 4));
		until(() -> "Chess".equals(text(activity.getWindow().getDecorView(), "singleGameTitle")));
		assertEquals("Deep", text(activity.getWindow().getDecorView(), "singleGameDev"));
		// One screenshot URL gives one screenshot view.
		assertEquals(1, ((ViewGroup) view(activity, "singleGameScreenshotLayout")).getChildCount());

		((ViewGroup) view(activity, "singleGamePlatforms")).getChildAt(0).performClick();
		// The platform row starts an activity whose data is the platform's link.
		assertEquals("http://store.example/chess", shadowOf(app).getNextStartedActivity().getDataString());
	}

	private ActivityController<SingleOfferActivity> openOffer(Intent intent) {
		// build returns the controller so a test can drive the offer through its lifecycle; both
		// offer tests serve offer 3 titled Pizza, which is what is awaited.
		ActivityController<SingleOfferActivity> offer = build(SingleOfferActivity.class, intent);
		until(() -> "Pizza".equals(text(offer.get().getWindow().getDecorView(), "singleOfferTitle")));
		return offer;
	}

	@Test
	public void anOfferShowsItsDetailsAndIsBoughtOnConfirmation() throws Exception {
		telbevio.setOffer(3, "{title:'Pizza',points:60,price:20.0,newPrice:15.0,stockCount:-1,conditions:['Once a day'],features:[],"
				+ "validUntil:{year:2999,month:1,day:1},coupon:{code:'PIZZA-1',pin:'4321'}}");
		start();
		signIn();
		ActivityController<SingleOfferActivity> offer = openOffer(new Intent().putExtra("OFFER_ID", 3));
		Activity activity = offer.get();
		View screen = activity.getWindow().getDecorView();
		// The top menu shows the player's 100 points before buying.
		until(() -> "100".equals(text(screen, "topMenuPontsText")));
		assertEquals("20.0", text(screen, "offerDiscountLastPrice"));
		assertEquals("15.0", text(screen, "offerDiscountNewPrice"));
		// A stockCount of -1 is shown as "In stock".
		assertEquals("In stock", text(screen, "singleOfferStock"));
		assertEquals("Once a day", text(screen, "conditionItemText"));
		// The validity is a countdown of days followed by a clock time.
		assertTrue(text(screen, "singleOfferValid").matches("\\d+ d \\d\\d:\\d\\d:\\d\\d"));
		// The countdown must keep running after a stop and restart, so the clock is advanced one
		// second at a time until the text moves.
		offer.pause().stop().restart().resume();
		String left = text(screen, "singleOfferValid");
		until(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return !left.equals(text(screen, "singleOfferValid"));
		});

		view(activity, "singleOfferBuy").performClick();
		confirm();
		until(() -> view(activity, "singleOfferBought").isShown());
		assertEquals("PIZZA-1", text(screen, "cuponCode"));
		assertEquals("4321", text(screen, "cuponPin"));
		// Buying costs the offer's 60 points: 100 less 60 leaves 40.
		assertEquals(40, telbevio.score(ANN));
	}

	@Test
	public void aPurchaseAskedForInTheIntentIsConfirmedAtOnceAndRefusedWithoutThePoints() throws Exception {
		telbevio.setOffer(3, "{title:'Pizza',points:500,conditions:[],features:[],coupon:{code:'PIZZA-1'}}");
		start();
		signIn();
		// With BUY set, the confirmation opens straight away, without a tap on the buy button.
		Activity activity = openOffer(new Intent().putExtra("OFFER_ID", 3).putExtra("BUY", true)).get();
		confirm();
		// 500 points cost more than the player's 100, so the purchase is refused and the score
		// stays as it was.
		until(() -> dialogSays("Not enough points"));
		assertEquals(100, telbevio.score(ANN));
		assertTrue(!view(activity, "singleOfferBought").isShown());
	}

	@Test
	public void aRewardShowsItsCouponWithItsPricesAndCode() throws Exception {
		telbevio.setCoupon(9, "{title:'Cake',information:'At any shop',points:30,price:15.0,oldPrice:20.0,discountValue:5.0,"
				+ "currency:'$',validTime:{year:2030,month:5,day:1},code:'CAKE'}");
		start();
		signIn();
		Activity activity = open(SingleRewardActivity.class, new Intent().putExtra("cupon_id", 9));
		View screen = activity.getWindow().getDecorView();
		// The null check comes first, since the coupon layout is only inflated after the data
		// arrives.
		until(() -> view(activity, "cuponTitle") != null && "Cake".equals(text(screen, "cuponTitle")));
		assertEquals("20.0", text(screen, "offerDiscountLastPrice"));
		assertEquals("15.0", text(screen, "offerDiscountNewPrice"));
		// The validTime's year, month and day appear dashed and zero-padded.
		assertEquals("2030-05-01", text(screen, "cuponValid"));
		assertEquals("CAKE", text(screen, "cuponCode"));
		// The coupon has no pin, so the pin view is left out of the layout rather than shown
		// empty.
		assertNull(view(activity, "cuponPin"));
	}
}
