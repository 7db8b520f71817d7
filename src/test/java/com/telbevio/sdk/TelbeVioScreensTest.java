/*
 * Drives the SDK's screens end to end under Robolectric. Each test seeds the server with accounts,
 * banners, countries or a module, calls start(), opens an activity, and clicks and types into
 * views found by resource name. It then uses until() to wait for the asynchronous server round
 * trip to show up in the views, in the server's stored profiles or in TelbeVio's authorized state.
 * Activities the screens start are read back from the application's shadow rather than run. The
 * two social tests share one helper that launches with the "social" module and opens the register
 * form.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.activity.TelbeVioActivity;
import com.telbevio.sdk.ui.EditSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.GooglePeopleEndpoints;
import server.StandInServer;

/**
 * The TelbeVio SDK's main screens: the game starts the SDK from its telbevio node, then each
 * screen is opened as Android starts it, and talks to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TelbeVioScreensTest extends TelbeVioHarness {

	/** The text a NotifiedTextView shows. */
	private static String shown(ViewGroup notified) {
		// The shown text sits in the first child of the first child; any other layout throws
		// ClassCastException.
		return ((TextView) ((ViewGroup) notified.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	private static void choose(int item) {
		// Clicks the list item at this position in the latest dialog, which is the one opened by
		// the click just before.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void onboardingPagesAdvanceAndSkipOpensTheMainScreen() throws Exception {
		start();
		GetStartedActivity activity = open(GetStartedActivity.class, new Intent());
		ViewPager pager = view(activity, "pager");
		// Idling the main looper for 5 seconds lets the pager's timed advance fire, moving it from
		// page 0 to page 1, and the marker group's checked button follows.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		RadioGroup markers = view(activity, "gs_markers");
		assertEquals(markers.getChildAt(1).getId(), markers.getCheckedRadioButtonId());

		view(activity, "skip_button").performClick();
		assertEquals(TelbeVioActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMainScreensGalleryShowsTheServersBannersAndOpensTheirLinks() throws Exception {
		// Two banners, the second without imageUrl, make two gallery items; position 1 is the
		// second banner, so its link must be the data of the started intent.
		telbevio.setBanners("[{imageUrl:'" + server.url() + "/a.png',link:'http://a.example/'},{link:'http://b.example/'}]");
		start();
		TelbeVioActivity activity = open(TelbeVioActivity.class, new Intent());
		android.widget.Gallery gallery = (android.widget.Gallery) activity.getSupportFragmentManager()
				.findFragmentById(id("telbevioGallery")).getView();
		until(() -> gallery.getAdapter().getCount() == 2);
		gallery.performItemClick(null, 1, 1);
		assertEquals("http://b.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aGuestLogsInWithGoodCredentialsOnly() throws Exception {
		start();
		TelbeVioActivity activity = open(TelbeVioActivity.class, new Intent());
		// A guest sees the register button first; the login form appears only after butLogin is
		// clicked.
		assertTrue(view(activity, "butRegister").isShown());
		view(activity, "butLogin").performClick();
		assertTrue(view(activity, "loginForm").isShown());

		type(activity, "loginMail", ANN);
		type(activity, "loginPassword", "wrong");
		view(activity, "loginButton").performClick();
		// A wrong password brings the error dialog and leaves the SDK unauthorized.
		until(() -> dialogSays("Wrong e-mail or password"));
		assertFalse(TelbeVio.isAuthorized());

		type(activity, "loginPassword", "secret");
		view(activity, "loginButton").performClick();
		// topMenuName can be absent until the header switches to its signed-in layout, hence the
		// null check before reading it.
		until(() -> view(activity, "topMenuName") != null
				&& "Ann".equals(((TextView) view(activity, "topMenuName")).getText().toString()));
		// 100 is the point count given to Ann in setUp.
		assertEquals("100", ((TextView) view(activity, "topMenuPontsText")).getText().toString());
	}

	@Test
	public void registrationTakesAMailAndRefusesAnEmptyOne() throws Exception {
		start();
		TelbeVioActivity activity = open(TelbeVioActivity.class, new Intent());
		view(activity, "butRegister").performClick();
		assertTrue(view(activity, "registerForm").isShown());

		// Pressing register with the mail field still empty must be refused with a dialog.
		view(activity, "registerButton").performClick();
		until(() -> dialogSays("Invalid e-mail"));
		assertFalse(TelbeVio.isAuthorized());

		type(activity, "registerMail", "bob@mail.example");
		view(activity, "registerButton").performClick();
		until(() -> view(activity, "topMenuName") != null);
		assertTrue(TelbeVio.isAuthorized());
		// Registration creates the server profile under the mail that was typed.
		assertNotNull(telbevio.profile("bob@mail.example"));
	}

	@Test
	public void theLeaderboardListsTheServersRowsBestFirstAndItsHeaderSignsInAGuest() throws Exception {
		// With 300 and 200 points next to Ann's 100, best-first order puts cid at row 0 and Ann at
		// row 2, which are the two rows checked below.
		telbevio.addAccount("cid@mail.example", "x", 300);
		telbevio.addAccount("dan@mail.example", "x", 200);
		start();
		LeaderboardActivity activity = open(LeaderboardActivity.class, new Intent());
		// For a guest topMenuGetStarted is disabled, and the header's own login form signs in
		// without leaving the leaderboard.
		assertFalse(view(activity, "topMenuGetStarted").isEnabled());
		view(activity, "butLogin").performClick();
		type(activity, "loginMail", ANN);
		type(activity, "loginPassword", "secret");
		view(activity, "loginButton").performClick();
		// topMenuLeaderboardButton appears only once the header shows the signed-in state.
		until(() -> view(activity, "topMenuLeaderboardButton") != null);
		ListView list = view(activity, "leaderboardList");
		until(() -> list.getAdapter().getCount() == 3);
		// getView with no view to convert inflates a fresh row to read the name from.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("cid@mail.example", text(first, "leaderboardName"));
		assertEquals("Ann", ((UserInfo) list.getAdapter().getItem(2)).getNickname());
	}

	@Test
	public void theProfileLoadsSavesAnEditedFieldAndLogsOut() throws Exception {
		// countryId 1 and cityId 5 match Latvia and Riga in the locale-0 country list, so the city
		// field should resolve to Riga.
		telbevio.profile(ANN).addProperty("countryId", 1);
		telbevio.profile(ANN).addProperty("cityId", 5);
		telbevio.setCountries(0, "[{id:1,name:'Latvia',cities:[{id:5,name:'Riga'}]}]");
		start();
		signIn();
		PersonalActivity activity = open(PersonalActivity.class, new Intent());
		EditSwitcher nick = view(activity, "personalNick");
		until(() -> "Ann".equals(((TextView) nick.getChildAt(0)).getText().toString()));
		until(() -> "Riga".equals(shown(view(activity, "personalCity"))));

		// Clicking the EditSwitcher shows its EditText as child 1; Enter commits the typed text,
		// then Save sends the profile to the server.
		nick.performClick();
		EditText field = (EditText) nick.getChildAt(1);
		field.setText("Neo");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(activity).clickMenuItem(id("mainMenuSave"));
		until(() -> "Neo".equals(telbevio.profile(ANN).get("nick").getAsString()));
		// A field that was not edited, such as countryId, must keep its value through the save.
		assertEquals(1, telbevio.profile(ANN).get("countryId").getAsInt());

		// Logout restarts the main screen with FLAG_ACTIVITY_CLEAR_TOP and clears authorization.
		shadowOf(activity).clickMenuItem(id("mainMenuLogout"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TelbeVioActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(TelbeVio.isAuthorized());
	}

	@Test
	public void aProfileGivenInTheIntentIsSavedAtOnce() throws Exception {
		start();
		signIn();
		// A profile passed as the "profile" extra is saved when the screen opens, without a Save
		// click, so the server's nick becomes Zed.
		UserProfile profile = new UserProfile();
		profile.setNick("Zed");
		open(PersonalActivity.class, new Intent().putExtra("profile", profile));
		until(() -> telbevio.profile(ANN).get("nick").getAsString().equals("Zed"));
	}

	@Test
	public void aCountryWithItsOwnLocaleSwitchesTheScreensLocaleElseClearsTheCity() throws Exception {
		telbevio.profile(ANN).addProperty("countryId", 1);
		telbevio.profile(ANN).addProperty("cityId", 5);
		// In the locale-0 list only Lithuania carries locale 7 and language lt, and the locale-7
		// list gives its local name, Lietuva; Estonia has no locale of its own.
		telbevio.setCountries(0, "[{id:1,name:'Latvia',cities:[{id:5,name:'Riga'}]},{id:2,name:'Estonia',cities:[]},"
				+ "{id:3,name:'Lithuania',locale:7,language:'lt',cities:[]}]");
		telbevio.setCountries(7, "[{id:3,name:'Lietuva',locale:7,language:'lt',cities:[]}]");
		start();
		signIn();
		PersonalActivity activity = open(PersonalActivity.class, new Intent());
		until(() -> "Riga".equals(shown(view(activity, "personalCity"))));

		view(activity, "personalCountry").performClick();
		// Item 1 is Estonia. It has no locale, so the locale id stays 0, and Riga is cleared
		// because it does not belong to the new country.
		choose(1);
		assertEquals("Estonia", shown(view(activity, "personalCountry")));
		assertEquals("", shown(view(activity, "personalCity")));
		assertEquals(0, LocaleSettings.getInstance().getLocaleId());

		view(activity, "personalCountry").performClick();
		// Item 2 is Lithuania. Its locale 7 is applied and countries come from the locale-7 list,
		// so the field shows Lietuva and the screen's language becomes lt.
		choose(2);
		until(() -> "Lietuva".equals(shown(view(activity, "personalCountry"))));
		assertEquals(7, LocaleSettings.getInstance().getLocaleId());
		assertEquals("lt", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	private TelbeVioActivity openRegisterFormWithSocialSignIn() throws Exception {
		start("social");
		// Waits until the host's config lists the single module given to start before opening the
		// screen.
		until(() -> ConfigSettings.getInstance().modules.length == 1);
		TelbeVioActivity activity = open(TelbeVioActivity.class, new Intent());
		view(activity, "butRegister").performClick();
		// Runs the UI work queued by the register click before any social button is pressed.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void facebookSignInRegistersOnlyWithTheDevicesAccount() throws Exception {
		TelbeVioActivity activity = openRegisterFormWithSocialSignIn();
		view(activity, "fb_button").performClick();
		// With no device account of Session.ACCOUNT_TYPE, the Facebook session ends in
		// CLOSED_LOGIN_FAILED and nothing registers.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

		// Once that account is on the device, the same click authorizes and registers its mail on
		// the server.
		shadowOf(AccountManager.get(app)).addAccount(new Account("fay@mail.example", Session.ACCOUNT_TYPE));
		view(activity, "fb_button").performClick();
		until(TelbeVio::isAuthorized);
		assertNotNull(telbevio.profile("fay@mail.example"));
	}

	@Test
	public void googleSignInRegistersOnlyWithTheDevicesAccount() throws Exception {
		StandInServer google = StandInServer.onStartPort(); // gms_people_url names the start's port
		new GooglePeopleEndpoints(google).addPerson("token", "{emails:[{value:'gus@mail.example'}],name:{givenName:'Gus'}}");
		// finally stops the second server even when an assertion in the sign-in fails.
		try {
			signInWithGoogle();
		} finally {
			google.stop();
		}
	}

	private void signInWithGoogle() throws Exception {
		TelbeVioActivity activity = openRegisterFormWithSocialSignIn();
		view(activity, "gms_button").performClick();
		// The Google button starts an account chooser for a result; answering with a mail that is
		// not a device account brings the refusal dialog.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gus@mail.example");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chosen);
		until(() -> dialogSays("Selected user can't be registered"));

		// With the com.google account on the device and an auth token set for the requested
		// scopes, the second attempt gets "token". The people endpoint maps that token to gus's
		// mail and given name, which the server stores as the profile's name.
		Account account = new Account("gus@mail.example", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile"
				+ " https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me"
				+ " https://www.googleapis.com/auth/userinfo.email", "token");
		view(activity, "gms_button").performClick();
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chosen);
		until(TelbeVio::isAuthorized);
		assertEquals("Gus", telbevio.profile("gus@mail.example").get("name").getAsString());
	}
}
