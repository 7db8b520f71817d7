package com.telbevio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the TelbeVio server: each request is a POST of a JSON object, with the session in
 * it, to "&lt;server&gt;/&lt;path&gt;", answered with a JSON object. Requests are sent one at a
 * time in the order they were posted, on a worker thread; their answers are handed on on the main
 * thread. The session the server gives is kept for the next run; whether the player is signed in
 * follows the "authorized" field of each answer.
 */
public final class ApiClient {
	private static final String PREFERENCES = "telbevio";
	private static final String SESSION = "session";
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Created eagerly; every caller shares this one client.
	 */
	private static final ApiClient instance = new ApiClient();

	/**
	 * A single thread keeps requests in posting order. It is a daemon thread, so it never keeps
	 * the process alive.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "TelbeVio");
			thread.setDaemon(true);
			return thread;
		}
	});
	private SharedPreferences preferences;
	/**
	 * Volatile because these are read on the worker and set on the main thread.
	 */
	private volatile String server;
	private volatile String session;
	private volatile boolean loggedIn;
	private volatile UserInfo userInfo;

	public static ApiClient getInstance() {
		return instance;
	}

	/**
	 * Takes back the session kept from the last run; the player counts as signed out, with no
	 * info kept, until the server answers for them.
	 */
	void restore(Context context) {
		// This must run before the first answer arrives, since keepSession writes through these
		// preferences.
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		session = preferences.getString(SESSION, null);
		// Set directly, not through setLoggedIn, so no AccountEvent is posted.
		loggedIn = false;
		userInfo = null;
	}

	void setServer(String url) {
		server = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * The server's address, whose pages (terms, password) the screens open.
	 */
	String getServer() {
		return server;
	}

	/**
	 * Posts the request, whose outcome goes to the listener; false, and nothing sent, while the
	 * SDK has no server to send it to.
	 */
	public boolean execute(ApiRequest request, EventListener listener) {
		if (server == null) {
			return false;
		}
		// The listener is set before posting, so it is already there when the answer comes.
		request.setListener(listener);
		EventBus.getInstance().post(request);
		return true;
	}

	/**
	 * Signs the player in; the callback hears whether the server took the mail and password.
	 */
	public void login(String mail, String password, Callback2<Boolean> callback) {
		ApiRequest request = new ApiRequest("login");
		request.put("mail", mail);
		request.put("password", password);
		// With no server, the callback hears false at once, on the caller's thread.
		if (!execute(request, new LoginListener(callback))) {
			callback.onResult(false);
		}
	}

	/**
	 * Loads the signed-in player's profile; the listener reads it from the answer.
	 */
	public void loadProfile(EventListener listener) {
		// The result of execute is not used: with no server, the listener is never called.
		execute(new ApiRequest("profile"), listener);
	}

	public void getPoints(PointsLoadCallback callback) {
		execute(new PointsRequest(), callback);
	}

	/**
	 * Asks for the signed-in player's nickname, score and avatar; the listener reads them from the
	 * {@link UserInfoRequest}.
	 */
	public void requestUserInfo(EventListener listener) {
		execute(new UserInfoRequest(), listener);
	}

	/**
	 * The player's info as last answered (null before), while it is asked for again for the
	 * callback.
	 */
	public UserInfo getUserInfo(EventListener callback) {
		// The request goes out first, but the value returned is the one held before it, never its
		// answer.
		requestUserInfo(callback);
		return userInfo;
	}

	void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	/**
	 * Asks for the player's avatar; the callback reads its address from the
	 * {@link UserInfoRequest}.
	 */
	public void loadPersonalImage(EventListener callback) {
		requestUserInfo(callback);
	}

	/**
	 * Hands in a coupon to be redeemed for the named player; the listener hears the pending
	 * redemption's id.
	 */
	public void submitCoupon(String name, String extraText, EventListener listener) {
		ApiRequest request = new ApiRequest("coupon/submit");
		request.put("name", name);
		request.put("extraText", extraText);
		execute(request, listener);
	}

	/**
	 * Signs the player out at once and tells the server so.
	 */
	public void logout() {
		// The player is signed out locally at once, without waiting for the server.
		setLoggedIn(false);
		// Posted without execute, so this request has no listener.
		EventBus.getInstance().post(new ApiRequest("logout"));
	}

	void send(final ApiRequest request) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker, so setResponse, and any override of it, runs there too.
				final JsonObject answer = exchange(request);
				// finish, and so every listener, runs on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finish(request, answer);
					}
				});
			}
		});
	}

	/**
	 * Sends the request and gives it the answer or the failure; returns the answer as read,
	 * error or not, or null when none could be read.
	 */
	private JsonObject exchange(ApiRequest request) {
		if (server == null) {
			request.fail("The TelbeVio SDK has not been started");
			return null;
		}
		try {
			JsonObject body = request.getParams();
			// The session goes into the copy only. A null session is sent as JSON null.
			body.addProperty(SESSION, session);
			HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + request.getPath()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			int code = connection.getResponseCode();
			// For 400 and up the body comes from the error stream, which may be null. The answer
			// then stays null and the request fails with "HTTP <code>".
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			JsonObject answer = null;
			if (in != null) {
				JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				in.close();
				// An answer that is not an object, e.g. an array, counts as none.
				answer = element.isJsonObject() ? element.getAsJsonObject() : null;
			}
			connection.disconnect();

			// The session is kept even from an error answer.
			if (answer != null && answer.has(SESSION)) {
				keepSession(answer.get(SESSION).getAsString());
			}
			// An "error" field wins over the status: 200 with {"error":"x"} fails with "x", while
			// a 500 without one fails with "HTTP 500".
			if (answer != null && answer.has("error")) {
				request.fail(answer.get("error").getAsString());
			} else if (code != HttpURLConnection.HTTP_OK || answer == null) {
				request.fail("HTTP " + code);
			} else {
				request.setResponse(answer);
			}
			// Returned even on failure, so that finish still applies "authorized".
			return answer;
		} catch (IOException | RuntimeException e) {
			request.fail(e.toString());
			return null;
		}
	}

	private void keepSession(String value) {
		session = value;
		// apply writes in the background; the in-memory session is used at once.
		preferences.edit().putString(SESSION, value).apply();
	}

	private void finish(ApiRequest request, JsonObject answer) {
		// Only an answer that carries "authorized" changes the state; a failed exchange leaves it
		// as it was.
		if (answer != null && answer.has("authorized")) {
			setLoggedIn(answer.get("authorized").getAsBoolean());
		}
		EventListener listener = request.getListener();
		if (listener != null) {
			// The request's own listener hears first, then the bus's subscribers.
			listener.onEvent(request);
		}
		EventBus.getInstance().deliver(request);
	}

	private void setLoggedIn(boolean value) {
		// Only a change posts AccountEvent and drops the kept info; two answers with authorized
		// true post one event.
		if (loggedIn != value) {
			loggedIn = value;
			userInfo = null;
			EventBus.getInstance().post(new AccountEvent());
		}
	}

	private static final class LoginListener implements EventListener {
		private final Callback2<Boolean> callback;

		LoginListener(Callback2<Boolean> callback) {
			this.callback = callback;
		}

		@Override
		public void onEvent(Event event) {
			// Needs both a successful request and the "authorized" of its answer, which finish
			// applied before calling this.
			callback.onResult(event.isSuccessful() && ApiClient.getInstance().isLoggedIn());
		}
	}
}
