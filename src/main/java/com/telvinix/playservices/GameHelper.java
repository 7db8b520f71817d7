package com.telvinix.playservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;
import com.telvinix.diag.Log;

import java.util.ArrayList;

/**
 * Signs the player in to Google Play games services for the game activity and tells its listener
 * the outcome. Connecting starts by itself (from onStart, or reconnectClient) while connect-on-start
 * is on; a failed automatic connection shows the sign-in screen at most the set number of times,
 * a user-initiated one always. The sign-in screen's result comes back through onActivityResult
 * with RC_RESOLVE.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "GameHelper";

	/**
	 * Bit flags, combined with |; e.g. CLIENT_GAMES | CLIENT_SNAPSHOT is 9 and adds Games and
	 * Drive.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_SNAPSHOT = 8;

	/**
	 * Request code of the sign-in screen.
	 */
	static final int RC_RESOLVE = 9001;

	/**
	 * Activity result code of a failure that came with no sign-in screen.
	 */
	static final int NO_ACTIVITY_RESULT_CODE = -100;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Why sign-in failed: the service's error code and the result code of the sign-in screen.
	 */
	public static class SignInFailureReason {
		private final int mServiceErrorCode;
		private final int mActivityResultCode;

		SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode=" + mServiceErrorCode
					+ ", activityResultCode=" + mActivityResultCode + ")";
		}
	}

	private Activity mActivity;
	private final int mClients;
	private Games.GamesOptions mGamesOptions;
	private Plus.PlusOptions mPlusOptions;
	private GoogleApiClient mClient;
	private GameHelperListener mListener;
	private boolean mDebugLog = false;
	private boolean mConnectOnStart = true;
	/**
	 * True from connect() until the client reports connected, suspended or failed; it blocks a
	 * second connect.
	 */
	private boolean mConnecting = false;
	private boolean mUserInitiated = false;
	/**
	 * True while the sign-in screen is up; connect() does nothing until its result comes back.
	 */
	private boolean mResolving = false;
	/**
	 * Automatic failures that may still show the sign-in screen; user-initiated ones aren't
	 * counted.
	 */
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts = 0;
	private int mServiceErrorCode = ConnectionResult.SUCCESS;
	private SignInFailureReason mSignInError;
	private ArrayList<GameRequest> mRequests;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	/**
	 * Options take effect when setup builds the client, so they must be set before it.
	 */
	public void setGamesApiOptions(Games.GamesOptions options) {
		mGamesOptions = options;
	}

	public void setPlusApiOptions(Plus.PlusOptions options) {
		mPlusOptions = options;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	/**
	 * Sets the listener; the client is built on the first call only.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		if (mClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
			if ((mClients & CLIENT_GAMES) != 0) {
				builder.addApi(Games.API, mGamesOptions);
			}
			if ((mClients & CLIENT_PLUS) != 0) {
				builder.addApi(Plus.API, mPlusOptions);
			}
			if ((mClients & CLIENT_SNAPSHOT) != 0) {
				builder.addApi(Drive.API);
			}
			mClient = builder.build();
		}
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	public SignInFailureReason getSignInError() {
		return mSignInError;
	}

	/**
	 * The requests that came with the last connection, or null.
	 */
	public ArrayList<GameRequest> getRequests() {
		return mRequests;
	}

	public void onStart(Activity activity) {
		// The activity is taken on each start, so the sign-in screen starts from the current one.
		mActivity = activity;
		if (mConnectOnStart && !isSignedIn()) {
			connect();
		}
	}

	/**
	 * Stopping always disconnects; the next onStart reconnects only while connect-on-start is on.
	 */
	public void onStop() {
		disconnect();
	}

	public void disconnect() {
		if (isSignedIn()) {
			mClient.disconnect();
		}
	}

	public void reconnectClient() {
		// Disconnect first, or connect() would return at once on a connected client.
		disconnect();
		connect();
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			// Already connected: the listener still hears success.
			notifyListener(true);
			return;
		}
		// Turns connect-on-start back on after a declined sign-in screen turned it off.
		mConnectOnStart = true;
		mUserInitiated = true;
		// While the sign-in screen is up, its result decides whether to connect.
		if (!mResolving) {
			connect();
		}
	}

	public void signOut() {
		debugLog("Signing out");
		disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		// Cleared before connect(), which would otherwise return at once.
		mResolving = false;
		debugLog("Sign-in screen answered " + responseCode);
		if (responseCode == Activity.RESULT_OK
				|| responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			connect();
		} else {
			// The player declined or the service refused: stay signed out until asked again.
			mConnectOnStart = false;
			giveUp(new SignInFailureReason(mServiceErrorCode, responseCode));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mConnecting = false;
		mUserInitiated = false;
		mSignInError = null;
		// Success resets the count, so a later automatic failure may show the sign-in screen
		// again.
		mAutoSignInAttempts = 0;
		mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
		debugLog("Connected, requests: " + mRequests.size());
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mConnecting = false;
		debugLog("Connection suspended: " + cause);
		// mConnecting was cleared first so this connect() goes through.
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnecting = false;
		mServiceErrorCode = result.getErrorCode();
		debugLog("Connection failed: " + result);
		// With the default of 3, the fourth automatic failure lands here, with no sign-in screen.
		if (!mUserInitiated && mAutoSignInAttempts >= mMaxAutoSignInAttempts) {
			// No sign-in screen of our own accord any more; the player has to ask for it.
			mSignInError = null;
			notifyListener(false);
			return;
		}
		// No sign-in screen can help: give up with NO_ACTIVITY_RESULT_CODE.
		if (!result.hasResolution()) {
			giveUp(new SignInFailureReason(mServiceErrorCode, NO_ACTIVITY_RESULT_CODE));
			return;
		}
		if (!mUserInitiated) {
			// Counted before the screen shows, so a declined screen still uses up an attempt.
			mAutoSignInAttempts++;
		}
		// Set before the screen starts, so any connect() waits for its result.
		mResolving = true;
		try {
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			// The screen couldn't start; clear the flag and try connecting again.
			mResolving = false;
			connect();
		}
	}

	private void connect() {
		// One attempt at a time, none while the sign-in screen is up, and none when already
		// connected.
		if (mConnecting || mResolving || isSignedIn()) {
			return;
		}
		mConnecting = true;
		mClient.connect();
	}

	private void giveUp(SignInFailureReason reason) {
		mSignInError = reason;
		// The next sign-in counts as automatic again unless the player asks for it.
		mUserInitiated = false;
		debugLog("Giving up: " + reason);
		notifyListener(false);
	}

	private void notifyListener(boolean success) {
		// Before setup there is no listener, and the outcome is dropped.
		if (mListener != null) {
			if (success) {
				mListener.onSignInSucceeded();
			} else {
				mListener.onSignInFailed();
			}
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
