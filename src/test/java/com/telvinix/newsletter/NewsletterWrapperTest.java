/*
 * Runs newsletter subscription end to end. An engine subscribe call starts the subscriber form,
 * and the test builds that activity from the started intent, fills name and email, and presses
 * Subscribe. NewsletterEndpoints records what reaches the server. A valid address leads to the
 * thank-you layout and one recorded line; an empty one leads to an alert and no request at all.
 */
package com.telvinix.newsletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jaltezo.WelberexSubscriber.R;
import com.jaltezo.WelberexSubscriber.SubscriberActivity;
import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import host.GameHost;
import server.NewsletterEndpoints;
import server.StandInServer;

/**
 * The newsletter form that the engine opens through the newsletter node: a valid address is
 * posted to the service, an empty one refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterWrapperTest {
	private final GameHost host = new GameHost();
	private final StandInServer server;
	private final NewsletterEndpoints newsletter;

	public NewsletterWrapperTest() throws Exception {
		server = StandInServer.onStartPort();
		// The endpoints are registered before any launch, so the form's post finds them.
		newsletter = new NewsletterEndpoints(server);
	}

	@After
	public void tearDown() {
		host.shutdown();
		server.stop();
	}

	/** The engine asks for the form; the form as the player sends it. */
	private SubscriberActivity subscribe(String name, String email) throws Exception {
		GameHost.place("<settings><download enabled=\"false\"/><newsletter/></settings>");
		host.launch();
		host.surface(800, 480);
		NewsletterWrapper wrapper = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(NewsletterWrapper.class);
		// subscribe only starts the form; Robolectric does not run that activity, so the helper
		// builds it from the intent.
		GameHost.onGameThread(() -> wrapper.subscribe());
		assertTrue(GameHost.await(
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SubscriberActivity activity = Robolectric.buildActivity(SubscriberActivity.class, form).setup().get();
		((EditText) activity.findViewById(R.id.welberex_subscriber_NameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.welberex_subscriber_EmailEditText)).setText(email);
		// The click is the only submit, and the thank-you layout or the alert follows from it.
		activity.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
		return activity;
	}

	@Test
	public void aValidAddressIsPostedAndThanked() throws Exception {
		SubscriberActivity form = subscribe("Ann", "ann@mail.example");
		assertTrue(GameHost.await(
				() -> form.findViewById(R.id.welberex_subscriber_ThankLayout).getVisibility() == View.VISIBLE));
		// A subscription is recorded as the name, the address in angle brackets, then the app's
		// title.
		assertEquals(Arrays.asList("Ann <ann@mail.example> Mountain Crime: Requital"), newsletter.subscriptions());
	}

	@Test
	public void anEmptyAddressIsRefusedOnTheForm() throws Exception {
		subscribe("Ann", "");
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.welberex_subscriber_invalid_email_text),
				shadowOf(refusal).getMessage());
		// The empty address never leaves the form: the server saw no request of any kind.
		assertEquals(Collections.emptyList(), server.requests());
	}
}
