package com.telbevio.sdk;

import android.app.Activity;
import android.content.Context;

import com.telbevio.sdk.activity.TelbeVioActivity;

/**
 * The SDK's face to the app: the host gets it ready, starts it with the server's address and the
 * app's id, reports the player's points through it, and asks it whether the player is signed in.
 */
public final class TelbeVio {

	private TelbeVio() {
	}

	/**
	 * Gets the SDK ready in the app: the session of the last run is taken back from the app's
	 * preferences.
	 */
	public static void init(Context context) {
		// The application context is used so the restored client keeps no screen alive.
		ApiClient.getInstance().restore(context.getApplicationContext());
	}

	/**
	 * Opens the session for the app appId with the server at serverUrl; the app's settings come
	 * with the answer (see {@link ConfigSettings}).
	 */
	public static void start(String serverUrl, String appId) {
		// Set first, as the session request posted next is sent to this server.
		ApiClient.getInstance().setServer(serverUrl);
		EventBus.getInstance().post(new SessionRequest(appId));
	}

	/**
	 * The SDK's main screen, where the player enters it.
	 */
	public static Class<? extends Activity> getEntryActivityClass() {
		return TelbeVioActivity.class;
	}

	public static boolean isAuthorized() {
		return ApiClient.getInstance().isLoggedIn();
	}

	/**
	 * Sends the points the player earned at a level; the score the server then holds is posted as
	 * a {@link ScoreEvent}.
	 */
	public static void sendPoints(int points, int level) {
		// Sent straight through the client, not the bus, with its own listener for the answer.
		ApiRequest request = new ApiRequest("points");
		request.put("points", points);
		request.put("level", level);
		ApiClient.getInstance().execute(request, new ScoreUpdateListener());
	}

	private static final class ScoreUpdateListener implements EventListener {
		@Override
		public void onSuccess(Event event) {
			// The answer's "score" is the total the server now holds; a missing field throws.
			int score = ((ApiRequest) event).getResponse().get("score").getAsInt();
			// Other parts learn the new total only through this ScoreEvent on the bus.
			EventBus.getInstance().post(new ScoreEvent(score));
		}
	}
}
