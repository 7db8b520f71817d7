/*
 * Gives every screen test the same setup: before each test a StandInServer gets Ann's account with
 * password "secret", 100 points and nick "Ann". start() registers the game app with the requested
 * modules, writes settings that point the telbevio node at that server, and launches the GameHost.
 * The remaining helpers find widgets by resource name and wait on conditions. tearDown stops host
 * and server and resets the two static settings, so one test's locale or countries do not reach
 * the next.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevio.sdk.activity.PersonalActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import host.GameHost;
import server.StandInServer;
import server.TelbeVioEndpoints;

/**
 * What the TelbeVio SDK's screen tests share: the stand-in server with the account of Ann, the
 * game started with its telbevio node, and the screens opened as Android opens them.
 */
public abstract class TelbeVioHarness {
	static final String ANN = "ann@mail.example";

	final GameHost host = new GameHost();
	final Application app = RuntimeEnvironment.getApplication();
	StandInServer server;
	TelbeVioEndpoints telbevio;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		telbevio = new TelbeVioEndpoints(server);
		telbevio.addAccount(ANN, "secret", 100);
		telbevio.profile(ANN).addProperty("nick", "Ann");
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
		// LocaleSettings and the PersonalActivity country list are static, so a locale chosen in
		// one test, such as 7 in the country test, would otherwise persist.
		LocaleSettings.getInstance().setLocale(0, null);
		PersonalActivity.setCountries(null);
	}

	void start(String... modules) throws Exception {
		// The app must be registered before launch, because the host reads its telbevio node when
		// it launches.
		telbevio.addApp("game", modules, new String[0]);
		GameHost.place("<settings><download enabled=\"false\"/><telbevio server=\"" + server.url()
				+ TelbeVioEndpoints.PATH + "\" app_id=\"game\"/></settings>");
		host.launch();
	}

	void signIn() {
		// The callback ignores the result; the wait below checks authorization instead.
		ApiClient.getInstance().login(ANN, "secret", result -> { });
		until(TelbeVio::isAuthorized);
	}

	<T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
		// setClass fills in the component, so callers can pass a bare Intent carrying only extras;
		// setup() runs the activity through creation up to resumed and visible.
		return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		return build(screen, intent).get();
	}

	void type(Activity activity, String name, String text) {
		EditText field = view(activity, name);
		field.setText(text);
	}

	static void until(BooleanSupplier condition) {
		// A false result from await fails the test with "timed out".
		assertTrue("timed out", GameHost.await(condition));
	}

	int id(String name) {
		// getIdentifier returns 0 for a name with no matching id resource.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	<V extends View> V view(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	String text(View root, String name) {
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	static boolean dialogSays(String message) {
		// Only the latest dialog counts, and only while it is an AlertDialog that is showing, so a
		// dismissed dialog with the same message does not match.
		return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
