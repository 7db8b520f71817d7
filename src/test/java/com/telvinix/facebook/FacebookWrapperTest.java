/*
 * Covers the share path of FacebookWrapper. An engine shareAppLink call opens the share screen for
 * a result. The result that the activity then receives becomes one engine line: success with the
 * request id, or failure with a value and the id.
 */
package com.telvinix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.telvinix.tools.TelvinixTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.GameHost;

/**
 * Link sharing through the facebook node: the share screen's answer reaches the engine with the
 * request's id.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
	private final GameHost host = new GameHost();

	@After
	public void tearDown() {
		host.shutdown();
	}

	@Test
	public void aShareIsReportedAsSuccessOrAsFailure() throws Exception {
		GameHost.place("<settings><download enabled=\"false\"/><facebook link=\"http://fans.example/page\"/></settings>");
		ShadowActivity activity = shadowOf(host.launch());
		host.surface(800, 480);
		FacebookWrapper facebook = TelvinixTools.getTelvinixToolsInstance().getWrapperInstance(FacebookWrapper.class);

		Intent shown = share(activity, facebook, 7);
		assertEquals(ShareDialog.ACTION_SHARE, shown.getAction());
		// The shared link is the Play store search link for the package.
		assertEquals("https://play.google.com/store/search?q=com.welberex.MountainCrimeRequital",
				shown.getStringExtra("link"));
		// An OK result carrying a post id is reported as success for request 7.
		activity.receiveResult(shown, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "post-1"));
		assertTrue(GameHost.await("onFacebookSuccessSharing 7 "));

		// A cancelled result with no data gives the failure line, where 1 precedes the request id
		// 8.
		activity.receiveResult(share(activity, facebook, 8), Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.await("onFacebookFailSharing 1 8 "));
	}

	/** The engine asks for a share; the share screen it opens. */
	private static Intent share(ShadowActivity activity, FacebookWrapper facebook, int requestId) {
		// The share is requested on the game thread and the screen opens later, so the helper
		// waits for it; getNextStartedActivityForResult removes the intent, so each call sees only
		// its own screen.
		GameHost.onGameThread(() -> facebook.shareAppLink("Mountain Crime", "Come and play", requestId));
		assertTrue(GameHost.await(() -> activity.peekNextStartedActivityForResult() != null));
		return activity.getNextStartedActivityForResult().intent;
	}
}
