/*
 * Connects a game activity to Google Play Games and Google+ services: sign-in, achievements,
 * leaderboards, events, quests, gift and wish requests, sharing, and cloud saves kept in one
 * snapshot. init reads XML attributes and child nodes into settings and a scope bitmask, and
 * onGameStarted then builds the GameHelper from that scope, so init must come first and most other
 * calls need onGameStarted to have run. Results reach the game through PlayServicesCallback, from
 * API result callbacks, from the request and quest listeners registered after sign-in, or from
 * handleActivityResult, which matches the request codes of activities started here. Cloud saves
 * pack the files named in mSaves into one JSON object, zip it as a single entry and store it in
 * the snapshot, and loading writes the entries back as ".tmp" files. startOperation and
 * finishOperation set and clear mCloudOperationInProgress together with the wait activity, and
 * cloudSave and cloudLoad refuse to start while it is set.
 */
package com.telvinix.playservices;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.CloudSave;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements GameHelperListener so that GameHelper reports the sign-in outcome to
 * onSignInSucceeded or onSignInFailed, and CloudSave for the game's save and load entry points.
 */
public class PlayServicesWrapper extends
		TelvinixWrapper implements GameHelper.GameHelperListener, CloudSave {
	private static final String TAG             = "TelvinixGooglePlayWrapper";
	/**
	 * Request code for activities whose result has no case in handleActivityResult; those results
	 * still go on to GameHelper and the superclass.
	 */
	private static final int        RC_UNUSED               = 5001;
	/**
	 * handleActivityResult switches on the gift, wish and inbox codes to choose which callback
	 * gets the outcome.
	 */
	private static final int        GIFT_REQUEST_ACTIVITY_CODE   = 4722;
	private static final int        WISH_REQUEST_ACTIVITY_CODE   = 9722;
	private static final int SHOW_REQUEST_ACTIVITY_CODE = 7722;
	private static final int        SHOW_QUESTS_ACTIVITY_CODE    = 7822;
	private static final int        APP_STATE_KEY           = 0;
	/**
	 * Bounds the recursion in processSnapshotOpenResult: starting from 0, the count reaches 1, 2
	 * and 3 over three conflicting results, so at most three resolveConflict calls are made and
	 * the third one's result is not examined.
	 */
	static final int  MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	private static final String     WRITE_LOG               = "write_log";
	/**
	 * ISO-8859-1 maps each byte to one char and back without loss, which is why it is used for
	 * request payloads and binary snapshots.
	 */
	private static final Charset    CHARSET_ISO_8859_1      = Charset
			.forName("ISO-8859-1");
	private static final Charset    CHARSET_UTF8            = Charset
			.forName("UTF-8");
	private static final String     REQUEST_LIFETIME        = "request_lifetime";
	private static final String     TEST_ACCOUNT            = "test_account";
	private static final String     GAMES                   = "games";
	private static final String     PLUS                    = "plus";
	private static final String     SNAPSHOT                = "snapshot";
	private static final String     BINARY_SNAPSHOT         = "binary_snapshot";
	private static final String     SNAPSHOT_NAME           = "snapshot";
	private static final String     RESET_ACHIEVEMENTS_URL  = "https://www.googleapis.com/games/v1management/achievements/reset";
	// String resource that, where defined, takes the place of RESET_ACHIEVEMENTS_URL
	private static final String     RESET_ACHIEVEMENTS_SETTING = "playservices_reset_achievements_url";
	/**
	 * Stays null until onGameStarted; isSignedIn and signOut use it directly, so they need
	 * onGameStarted to have run first.
	 */
	private GameHelper mGameHelper;
	private PlayServicesCallback mCallback;
	/**
	 * Allows one automatic reconnect after the first resolution activity returns without
	 * RESULT_OK; a successful sign-in or an explicit signIn clears it.
	 */
	private boolean                 mReconnectOnFirstLogin  = true;
	/**
	 * Holds the payload of the latest gift or wish send so handleActivityResult can report it; a
	 * second send before the first returns replaces it.
	 */
	private String                  mLastRequestPayload     = "";
	private boolean                 mCloudOperationInProgress = false;
	/**
	 * UTF-8 unless the binary_snapshot attribute selects ISO-8859-1; the same charset reads save
	 * files, encodes the snapshot and decodes it again, so save and load must run under the same
	 * configuration.
	 */
	private Charset                 mSnapshotCharset        = CHARSET_UTF8;
	/**
	 * Maps a save key to a file name under the app's files directory. ConcurrentHashMap lets
	 * createSaveObject iterate on the save task's background thread while initCloudSaves clears
	 * and refills it, without a ConcurrentModificationException.
	 */
	private Map<String, String>     mSaves                  = new ConcurrentHashMap<String, String>();
	/**
	 * Registered in onSignInSucceeded; forwards each completed quest with its reward data and
	 * milestone id.
	 */
	private QuestUpdateListener mQuestUpdateListener = new QuestUpdateListener() {
		@Override
		public void onQuestCompleted(Quest quest) {
			Log.i(TAG, "Quest completed. " + quest.getName());

			try {
				String completionData = new String(quest.getCurrentMilestone()
						.getCompletionRewardData(), CHARSET_UTF8);

				// getBytes() uses the default charset (UTF-8 on Android), and each of those bytes
				// then becomes one char, so a name containing é (two UTF-8 bytes) arrives as two
				// chars.
				String questName = new String(quest.getName().getBytes(),
						CHARSET_ISO_8859_1);

				Log.i(TAG, "Reward: " + completionData);

				mCallback.onQuestCompleted(quest.getQuestId(), questName, completionData,
						quest.getCurrentMilestone().getMilestoneId());
			} catch (Exception e) {
				e.printStackTrace();

			}
		};
	};
	/**
	 * Passed as the lifetime to getSendIntent; it keeps -1 when the request_lifetime attribute is
	 * missing or not an integer.
	 */
	private int mRequestLifetime = -1;
	/**
	 * Only gift and wish requests raise onRequestReceived; other types and removals are ignored.
	 */
	private OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener() {
		@Override
		public void onRequestReceived(GameRequest gameRequest) {
			if (gameRequest.getType() == GameRequest.TYPE_GIFT
					|| gameRequest.getType() == GameRequest.TYPE_WISH) {
				mCallback.onRequestReceived();
			}
		}

		@Override
		public void onRequestRemoved(String requestId) {

		};
	};
	/**
	 * Bitmask of GameHelper.CLIENT_* flags ORed together by init. It is read only when
	 * onGameStarted creates the helper, so later changes have no effect.
	 */
	private int                     mScope                  = 0;
	private boolean                 mWriteLog               = false;
	/**
	 * Account used to get the OAuth token in resetAchievements; the test_account attribute
	 * replaces it.
	 */
	private String                  mTestAccount            = "qa.tester@mail.example";

	public PlayServicesWrapper(GameActivity gameActivity, TelvinixTools tool) {
		super(gameActivity, tool);
		mCallback = new PlayServicesCallback(gameActivity.getCallback(),
				tool.getId());
	}

	/**
	 * Called from cloudLoad's result callback, from cloudSave's onPostExecute and from both
	 * sign-in outcomes; it clears the flag even when no operation was started.
	 */
	private void finishOperation() {
		mCloudOperationInProgress = false;
		this.getTelvinixTools().hideWaitActivity();
	}

	/**
	 * Callers either block on the result (hasRequests) or attach a callback to it
	 * (hasRequestsAsync).
	 */
	private PendingResult<Requests.LoadRequestsResult> getRequestsPendingResult() {
		// Inbound requests of all types
		return Games.Requests.loadRequests(mGameHelper.getApiClient(),
				0,
				3,
				0);
	}

	/**
	 * Reports gifts with their sender id and wishes without one; other types are skipped, and a
	 * null list does nothing. Payloads are decoded as ISO-8859-1, matching the encoding used in
	 * showGiftsActivity, so the bytes come back unchanged.
	 */
	private void handleInboxRequests(ArrayList<GameRequest> requests) {
		if (requests != null) {
			for (GameRequest gameRequest : requests) {
				String requestId = gameRequest.getRequestId();
				String fromId = gameRequest.getSender().getPlayerId();
				String payload = new String(gameRequest.getData(),
						CHARSET_ISO_8859_1);

				if (gameRequest.getType() == GameRequest.TYPE_GIFT) {
					mCallback.onGiftRequestHandled(requestId, payload, fromId);
				} else if (gameRequest.getType() == GameRequest.TYPE_WISH) {
					mCallback.onWishRequestHandled(requestId, payload);
				}
			}
		}
	};

	/**
	 * True when the gift buffer or the wish buffer holds at least one request; a null result or
	 * null buffers count as none.
	 */
	private boolean hasRequests(Requests.LoadRequestsResult result) {
		boolean result_requests = false;

		if (result != null) {
			GameRequestBuffer gift_requests = result
					.getRequests(GameRequest.TYPE_GIFT);
			GameRequestBuffer wish_requests = result
					.getRequests(GameRequest.TYPE_WISH);

			if ((gift_requests != null && gift_requests.getCount() > 0)
					|| (wish_requests != null && wish_requests.getCount() > 0)) {
				result_requests = true;
			}
		}

		return result_requests;
	}

	/**
	 * Stores the payload before posting so that handleActivityResult can report it, then builds
	 * the send intent on the UI thread with the app's "icon" drawable.
	 */
	private void showGiftsActivity(final boolean wish,
								   final String description, final String payload) {
		mLastRequestPayload = payload;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Chars above U+00FF cannot be encoded in ISO-8859-1, so getBytes replaces each
				// one with '?'.
				final byte[] data = payload.getBytes(CHARSET_ISO_8859_1);
				Intent intent = Games.Requests.getSendIntent(
						mGameHelper.getApiClient(),
						wish ? GameRequest.TYPE_WISH : GameRequest.TYPE_GIFT,
						data,
						mRequestLifetime,
						BitmapFactory.decodeResource(getContext().getResources(),
								Utils.getResourceId(getContext(), "drawable", "icon")), description);
				// The request code chooses between the gift and wish callbacks in
				// handleActivityResult.
				getGameActivity().getActivity().startActivityForResult(intent,
						wish ? WISH_REQUEST_ACTIVITY_CODE
								: GIFT_REQUEST_ACTIVITY_CODE);
			}
		});
	}

	private void startOperation() {
		mCloudOperationInProgress = true;
		this.getTelvinixTools().showWaitActivity();
	}

	/**
	 * Uses RC_UNUSED, so the outcome of the share dialog is never reported to the game.
	 */
	private void startShareDialog(final PlusShare.Builder builder) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getGameActivity()
						.getActivity()
						.startActivityForResult(builder.getIntent(),
								RC_UNUSED);
			}
		});
	}

	/**
	 * Blocks on await, so it runs only from cloudSave's background task. It zips the JSON as one
	 * entry named SNAPSHOT_NAME, which cloudLoad reads back as the first entry, then commits with
	 * metadata copied from the snapshot plus a fresh description and reports success or failure.
	 */
	private void writeSnapshot(Snapshot snapshot) {
		// Set the data payload for the snapshot
		if (snapshot.getSnapshotContents() != null) {

			JsonObject saveJsonObject = this.createSaveObject();
			byte[] data = saveJsonObject.toString().getBytes(mSnapshotCharset);
			// The data length is only an initial capacity; the buffer grows for zip headers.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(
					data.length);
			ZipOutputStream zos = new ZipOutputStream(baos);
			try {
				zos.putNextEntry(new ZipEntry(SNAPSHOT_NAME));
				zos.write(data, 0, data.length);
				zos.closeEntry();
				zos.flush();
				zos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			snapshot.getSnapshotContents().writeBytes(baos.toByteArray());
			SnapshotMetadataChange metadataChange = null;
			// fromMetadata keeps the existing metadata fields, and only the description and played
			// time are overwritten.
			metadataChange = new SnapshotMetadataChange.Builder()
					.fromMetadata(snapshot.getMetadata())
					.setDescription(
							"Modified data at: "
									+ Calendar.getInstance().getTime())
					.setPlayedTimeMillis(0).build();

			// Commit the operation
			Snapshots.CommitSnapshotResult result = Games.Snapshots
					.commitAndClose(mGameHelper.getApiClient(), snapshot,
							metadataChange).await();

			if (!result.getStatus().isSuccess()) {
				Log.w(PlayServicesWrapper.TAG, "Failed to commit Snapshot.");
				mCallback.onCloudSaveFailed();
				return;
			}

			mCallback.onCloudSaveSuccessful();

			Log.w(PlayServicesWrapper.TAG, "Shanpshot commited.");
		} else {
			// Reached when contents are null, which processSnapshotOpenResult can pass on for
			// STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE.
			Log.e(PlayServicesWrapper.TAG, "ERROR! SNAPSHOT CONTENT IS EMPTY");
			mCallback.onCloudSaveFailed();
		}
	}

	/**
	 * Wraps the single id in a list; the result of the accept call is not observed.
	 */
	public void acceptRequest(final String requestId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> requests = new ArrayList<String>();
				requests.add(requestId);
				Games.Requests.acceptRequests(mGameHelper.getApiClient(),
						requests);
			}
		});
	}

	public void claimQuest(final String questId, final String milestoneId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Games.Quests.claim(mGameHelper.getApiClient(), questId, milestoneId);

			}
		});

	}

	/**
	 * Fails at once, without touching the operation flag, when not signed in or when a save or
	 * load is running; otherwise the flag stays set until the result callback calls
	 * finishOperation.
	 */
	@Override
	public void cloudLoad() {

		if (!this.isSignedIn() || this.mCloudOperationInProgress) {
			mCallback.onCloudLoadFailed();
			return;
		}

		startOperation();

		// Open the existing snapshot without creating it; each stored entry
		// is written next to its save file with a ".tmp" suffix.
		Games.Snapshots.open(mGameHelper.getApiClient(), SNAPSHOT_NAME, false)
				.setResultCallback(
						new ResultCallback<Snapshots.OpenSnapshotResult>() {
							@Override
							public void onResult(
									Snapshots.OpenSnapshotResult result) {

								if (result.getStatus().isSuccess()) {
									try {
										byte[] data = result.getSnapshot()
												.getSnapshotContents()
												.readFully();
										ByteArrayInputStream bais = new ByteArrayInputStream(
												data);
										ByteArrayOutputStream baos = new ByteArrayOutputStream();

										ZipInputStream zos = new ZipInputStream(
												bais);
										// Only the first zip entry is read, and its name is not
										// checked.
										zos.getNextEntry();
										byte[] buffer = new byte[2048];
										int offset;

										while ((offset = zos.read(buffer)) != -1) {
											baos.write(buffer, 0, offset);
										}
										zos.closeEntry();
										zos.close();

										data = baos.toByteArray();
										String stringData = new String(data,
												mSnapshotCharset);
										// Text that is not valid JSON throws, which the catch
										// below turns into onCloudLoadFailed.
										JsonObject savesJsonObject = new Gson()
												.fromJson(stringData,
														JsonObject.class);
										String filesDir = getContext()
												.getFilesDir() + "//";
										// Iterates mSaves rather than the JSON, so JSON keys
										// without a mapping are ignored, and mapped keys that are
										// absent or hold an empty string produce no file.
										for (Map.Entry<String, String> entry : mSaves
												.entrySet()) {

											JsonElement element = savesJsonObject
													.get(entry.getKey());
											if (element != null) {
												// Re-encodes with mSnapshotCharset, so the bytes
												// match what createSaveObject read from the save
												// file under the same charset.
												data = element.getAsString()
														.getBytes(
																mSnapshotCharset);
												if (data.length != 0) {

													String saveFilename = entry
															.getValue();
													String loadFilename = filesDir
															+ saveFilename
															+ ".tmp";

													// FileOutputStream replaces any existing .tmp file
													// of that name.
													DataOutputStream loadFile = new DataOutputStream(
                                                            new FileOutputStream(loadFilename));
													loadFile.write(data);
													loadFile.close();
												}
											}
										}
										Log.e(TAG, "Snapshot loaded");
										mCallback.onCloudLoadSuccessful();

									} catch (Exception e) {

										Log.e(TAG,
												"Can't read data from snapshot");
										e.printStackTrace();
										mCallback.onCloudLoadFailed();
									}

								} else {
									mCallback.onCloudLoadFailed();
									Log.e(TAG, "Can't load snapshot");

								}

								// Runs on the success, failure and exception paths, because the
								// catch covers every exception in the read.
								finishOperation();
							}
						});

	}

	/**
	 * onPreExecute sets the flag on the UI thread, doInBackground blocks on the snapshot calls,
	 * and onPostExecute clears the flag; the save callbacks therefore fire from the background
	 * thread.
	 */
	@Override
	public void cloudSave() {

		if (!this.isSignedIn() || this.mCloudOperationInProgress) {
			mCallback.onCloudSaveFailed();
			return;
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				startOperation();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// create is true, so a missing snapshot is created instead of failing.
				Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
						mGameHelper.getApiClient(), SNAPSHOT_NAME, true)
						.await();
				// When a snapshot comes back without contents, the open is repeated once, and the
				// second result replaces the first whatever its status.
				if (result.getSnapshot() != null
						&& result.getSnapshot().getSnapshotContents() == null) {
					result = Games.Snapshots.open(mGameHelper.getApiClient(),
							SNAPSHOT_NAME, true).await();
				}

				// Returns null unless the status is OK, contents-unavailable, or a conflict
				// resolved within the retry limit.
				Snapshot snapshot = processSnapshotOpenResult(result, 0);

				if (snapshot == null) {
					Log.e(TAG,
							"Error opening snapshot: " + result.toString());
					mCallback.onCloudSaveFailed();
				} else {
					Log.v(TAG, "Write snapshot.");
					writeSnapshot(snapshot);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				finishOperation();
			}

		};
		task.execute();
	}

	/**
	 * Reads each mapped file whole; a file that is missing or unreadable is logged and skipped,
	 * and an empty file is skipped. Example: mapping "progress" to "save.dat", whose text is
	 * "abc", gives {"progress":"abc"}.
	 */
	public JsonObject createSaveObject() {

		JsonObject saveJsonObject = new JsonObject();
		String filesDir = this.getContext().getFilesDir() + "//";
		for (Map.Entry<String, String> entry : mSaves.entrySet()) {

			String saveFilename = filesDir + entry.getValue();
			File saveFile = new File(saveFilename);
			// Starts empty, so a failed read leaves the key out.
			String data = new String();
			try {
				data = FileUtils.readFileToString(saveFile, mSnapshotCharset);
			} catch (IOException e) {
				Log.e(TAG, "Can't read data from file: " + saveFilename);
				e.printStackTrace();
			}
			if (data != null && !data.isEmpty()) {
				saveJsonObject.addProperty(entry.getKey(), data);
			}
		}

		return saveJsonObject;
	}

	/**
	 * Re-decodes the name the same way as quest names, one char per byte of its default-charset
	 * encoding.
	 */
	public String getPlayerDisplayName() {
		String name = Games.Players.getCurrentPlayer(mGameHelper.getApiClient())
				.getDisplayName();
		name = new String(name.getBytes(), CHARSET_ISO_8859_1);
		return name;
	}

	public String getPlayerId() {
		String id = Games.Players.getCurrentPlayerId(mGameHelper.getApiClient());
		return id;
	}

	/**
	 * Runs in this order: reconnect-required handling, request-specific callbacks, GameHelper's
	 * own handling, the one-time reconnect, then the superclass. Nothing runs, the superclass
	 * included, while mGameHelper is null.
	 */
	@Override
	public void handleActivityResult(int request, int response, Intent data) {

		if (mGameHelper != null) {
			// This response from any activity disconnects, reports a sign-out and stops automatic
			// connection on start.
			if (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				mGameHelper.disconnect();
				mCallback.onSignOutSucceeded();
				mGameHelper.setConnectOnStart(false);
			}

			switch (request) {
				// Only RESULT_OK counts as success; a cancel or any other response is reported as
				// false.
				case GIFT_REQUEST_ACTIVITY_CODE:
					mCallback.onGiftActionCompleted(mLastRequestPayload,
							response == Activity.RESULT_OK);
					break;
				case WISH_REQUEST_ACTIVITY_CODE:
					mCallback.onWishActionCompleted(mLastRequestPayload,
							response == Activity.RESULT_OK);
					break;
				case SHOW_REQUEST_ACTIVITY_CODE:
					ArrayList<GameRequest> requests;
					// Inbox selections are processed only when the activity returned RESULT_OK
					// with data.
					if ((response == Activity.RESULT_OK) && (data != null)) {
						requests = Games.Requests
								.getGameRequestsFromInboxResponse(data);

						this.handleInboxRequests(requests);
					}
            }

			mGameHelper.onActivityResult(request, response, data);

			// A failed first resolution gets exactly one reconnect; clearing the flag first
			// prevents a loop.
			if (mReconnectOnFirstLogin
					&& request == GameHelper.RC_RESOLVE
					&& response != Activity.RESULT_OK) {
				mReconnectOnFirstLogin = false;
				mGameHelper.reconnectClient();
			}
			super.handleActivityResult(request, response, data);
		}
	}

	/**
	 * Blocks on await, so it belongs off the main thread.
	 */
	public boolean hasRequests() {

		if (this.isSignedIn()) {
			Requests.LoadRequestsResult result = getRequestsPendingResult()
					.await();
			return hasRequests(result);
		} else {
			return false;
		}

	}

	public void hasRequestsAsync() {
		if (this.isSignedIn()) {
			getRequestsPendingResult().setResultCallback(
					new ResultCallback<Requests.LoadRequestsResult>() {
						@Override
						public void onResult(Requests.LoadRequestsResult result) {
							if (hasRequests(result)) {
								mCallback.onRequestReceived();
							}
						}

					});
		}
	}

	/**
	 * name goes through Utils.getStringResource with the context before it is used as the
	 * achievement id; nothing is sent when signed out.
	 */
	public void incrementAchievement(final String name, final int amount) {

		if (this.isSignedIn()) {

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Games.Achievements.increment(mGameHelper.getApiClient(),
							Utils.getStringResource(getContext(), name),
							amount);

				}
			});
		}
	}

	/**
	 * Example: attributes write_log="true", plus children <games snapshot="true"/> and <plus/>,
	 * give mScope = CLIENT_GAMES | CLIENT_SNAPSHOT | CLIENT_PLUS with the UTF-8 snapshot charset.
	 */
	@Override
	public void init(Node initNode) throws TelvinixException {

		NamedNodeMap nodeMap = initNode.getAttributes();
		// write_log is read before the children so that the loop's logging follows it.
		Node n = nodeMap.getNamedItem(WRITE_LOG);
		if (null != n) {

			mWriteLog = Boolean.parseBoolean(n.getNodeValue());

		}

		n = nodeMap.getNamedItem(TEST_ACCOUNT);
		if (null != n) {

			mTestAccount = n.getNodeValue();
		}

		n = nodeMap.getNamedItem(REQUEST_LIFETIME);
		if (null != n) {

			try {
				// A value that does not parse leaves the previous lifetime in place.
				mRequestLifetime = Integer.parseInt(n.getNodeValue());
			} catch (NumberFormatException e) {
				Log.e(PlayServicesWrapper.TAG,
						"Error with getting request's lifetime occured. Defualt value used.");
			}
		}

		NodeList children = initNode.getChildNodes();
		// Text and whitespace nodes are named "#text" and match neither branch.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String name = child.getNodeName();
			if (name.equals(GAMES)) {
				mScope |= GameHelper.CLIENT_GAMES;
				if (mWriteLog)
					Log.i(TAG, "Adding games API");

				Node snapshot = child.getAttributes().getNamedItem(SNAPSHOT);
				Node binarySnapshot = child.getAttributes().getNamedItem(
						BINARY_SNAPSHOT);
				boolean isSnapshot = snapshot != null
						&& "true".equals(snapshot.getNodeValue());
				boolean isBinarySnapshot = binarySnapshot != null
						&& "true".equals(binarySnapshot.getNodeValue());
				// Either attribute turns on the snapshot API; binary_snapshot also switches the
				// charset to ISO-8859-1.
				if (isSnapshot || isBinarySnapshot) {
					mScope |= GameHelper.CLIENT_SNAPSHOT;

					if (isBinarySnapshot) {
						mSnapshotCharset = CHARSET_ISO_8859_1;
					}

					if (mWriteLog)
						Log.i(TAG, "Adding snapshot API");
				}
			}

			if (name.equals(PLUS)) {
				mScope |= GameHelper.CLIENT_PLUS;
				if (mWriteLog)
					Log.i(TAG, "Adding plus API");
			}

		}
	}

	@Override
	public void initCloudSaves(Map<String, String> saves) {
		// The old mappings are dropped, so keys not present in the new map no longer take part in
		// saves or loads.
		mSaves.clear();
		mSaves.putAll(saves);
		if (mWriteLog) {

			Log.v(TAG, "Init cloud saves:");
			for (Map.Entry<String, String> entry : mSaves.entrySet()) {
				Log.v(TAG,
						String.format("%s : %s", entry.getKey(),
								entry.getValue()));
			}
		}

	}

	public boolean isOperationInProgress() {

		return mCloudOperationInProgress;
	}

	public boolean isSignedIn() {
		return mGameHelper.isSignedIn();
	}

	@Override
	public void load() throws TelvinixException {

	}

	/**
	 * Only stops the helper; the listeners registered on sign-in are left as they are.
	 */
	@Override
	public void onDestroy() {

		if (mGameHelper != null) {
			mGameHelper.onStop();
		}
	}

	/**
	 * The helper and its options are built once, and all options are set before setup. Later calls
	 * re-run setup and reconnect on the existing helper, with at most one automatic sign-in
	 * attempt.
	 */
	@Override
	public void onGameStarted() {
		if (mGameHelper == null) {
			mGameHelper = new GameHelper(getGameActivity().getActivity(),
					mScope);
			mGameHelper.setMaxAutoSignInAttempts(1);
			mGameHelper.enableDebugLog(mWriteLog);
			Games.GamesOptions gamesOptions = Games.GamesOptions.builder()
					.setShowConnectingPopup(true).build();
			mGameHelper.setGamesApiOptions(gamesOptions);
			Plus.PlusOptions plusOptions = Plus.PlusOptions
					.builder()
					.addActivityTypes("http://schemas.google.com/AddActivity",
							"http://schemas.google.com/CreateActivity").build();
			mGameHelper.setPlusApiOptions(plusOptions);

		}

		mGameHelper.setup(this);
		mGameHelper.reconnectClient();

	}

	@Override
	public void onSignInFailed() {
		// Stays -1 when the helper has no sign-in error; the status text is only logged, and the
		// game receives just the code.
		int error_code = -1;
		String status = new String();
		if (mGameHelper.getSignInError() != null) {
			error_code = mGameHelper.getSignInError()
					.getActivityResultCode();
			switch (error_code) {
				case Activity.RESULT_CANCELED:
					status = "CANCELED";
					break;

				case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
					status = "LICENSE_CHECK_FAILED";
					break;

				case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
					status = "RESULT_APP_MISCONFIGURED";
					break;

				default:
					// Codes without a name are logged as their number.
					status = String.valueOf(mGameHelper.getSignInError()
							.getActivityResultCode());
					break;

			}
		}
		Log.d(TAG, "Failed: " + status);
		finishOperation();
		mCallback.onSignInFailed(error_code);
	}

	/**
	 * Listeners are registered on each success, including when signIn calls this while already
	 * signed in, and requests the helper already holds are handled right away.
	 */
	@Override
	public void onSignInSucceeded() {
		mReconnectOnFirstLogin = false;
		finishOperation();
		mCallback.onSignInSucceeded();

		Games.Requests.registerRequestListener(mGameHelper.getApiClient(),
				mRequestListener);
		Games.Quests.registerQuestUpdateListener(mGameHelper.getApiClient(),
				mQuestUpdateListener);

		if (mGameHelper.getRequests() != null
				&& mGameHelper.getRequests().size() > 0) {
			this.handleInboxRequests(mGameHelper.getRequests());
		}

	}

	@Override
	public void onStart() {
		if (mGameHelper != null) {
			mGameHelper.onStart(getGameActivity().getActivity());
		}
	}

	/**
	 * OK and contents-unavailable return the snapshot as it is; a conflict keeps the newer side
	 * and recurses on the resolve result; any other status returns null.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result,
									   int retryCount) {
		Snapshot resolvedSnapshot = null;
		retryCount++;

		int status = result.getStatus().getStatusCode();

		Log.v(TAG, "Save Result status: " + status);

		switch (status) {
			case GamesStatusCodes.STATUS_OK:
			case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
				resolvedSnapshot = result.getSnapshot();
				break;
			case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
				Snapshot snapshot = result.getSnapshot();
				Snapshot conflictSnapshot = result.getConflictingSnapshot();

				// Resolve the conflict by keeping the most recently modified snapshot
				Snapshot newerSnapshot = snapshot;
				// Example: timestamps 1000 for the snapshot and 2000 for the conflict pick the
				// conflict; equal timestamps keep the first snapshot.
				if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot
						.getMetadata().getLastModifiedTimestamp()) {
					newerSnapshot = conflictSnapshot;
				}

				Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
						.resolveConflict(mGameHelper.getApiClient(),
								result.getConflictId(), newerSnapshot)
						.await();

				// Recurse until a resolution is found.
				if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
					resolvedSnapshot = processSnapshotOpenResult(resolveResult,
							retryCount);
				} else {
					Log.e(TAG, "Could not resolve snapshot conflicts");
				}
				break;
		}

		return resolvedSnapshot;

	}

	/**
	 * Runs only when signed in, requesting a token for mTestAccount with the games OAuth scope.
	 */
	public void resetAchievements() {
		if (this.isSignedIn()) {
			new ResetterTask(getContext(), mTestAccount, "oauth2:https://www.googleapis.com/auth/games")
					.execute();
		}
	}

	public void sendGift(final String description, final String payload) {

		if (this.isSignedIn()) {
			showGiftsActivity(false, description, payload);
		}

	}

	/**
	 * Uses setStepsImmediate rather than increment, so amount is the step total to set, not a
	 * delta.
	 */
	public void setAchievementStep(final String name, final int amount) {

		if (isSignedIn()) {
			if (mWriteLog)
				Log.d(TAG, String.format(
						"Send achievement step '%s' with amount '%d'", name,
						amount));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Games.Achievements.setStepsImmediate(
							mGameHelper.getApiClient(),
							Utils.getStringResource(getContext(), name), amount);
				}
			});
		}

	}

	/**
	 * The content URL is the app's store page, built from the package name.
	 */
	public void share(String text) {

		if (this.isSignedIn()) {
			PlusShare.Builder builder = new PlusShare.Builder(getGameActivity()
					.getActivity());

			builder.setType("text/plain");
			String targetUrl = "https://play.google.com/store/apps/details?id="
					+ getContext().getPackageName();
			builder.setContentUrl(Uri.parse(targetUrl));
			builder.setText(text);
			if (mWriteLog)
				Log.i(TAG, "Sharing " + targetUrl);

			startShareDialog(builder);
		}

	}

	public void shareImage(String text, String uri) {

		if (this.isSignedIn()) {
			PlusShare.Builder builder = new PlusShare.Builder(getGameActivity()
					.getActivity());

			Uri screenshotUri = Uri.parse(uri);
			ContentResolver cR = getContext().getContentResolver();
			// The MIME type comes from the content resolver for the given URI.
			String type = cR.getType(screenshotUri);

			builder.setText(text);
			builder.addStream(screenshotUri);
			builder.setType(type);
			if (mWriteLog)
				Log.i(TAG, "Sharing " + uri);
			startShareDialog(builder);

		}

	}

	public void showAchievements() {

		if (this.isSignedIn()) {
			if (mWriteLog)
				Log.i(TAG, "Showing achievements");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getGameActivity()
							.getActivity()
							.startActivityForResult(
									Games.Achievements
											.getAchievementsIntent(mGameHelper
													.getApiClient()),
									RC_UNUSED);
				}
			});
		}

	}

	public void showLeaderboard(final String id) {

		if (this.isSignedIn()) {
			if (mWriteLog)
				Log.i(TAG, "Showing " + id + " leaderboard");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					getGameActivity()
							.getActivity()
							.startActivityForResult(
									Games.Leaderboards.getLeaderboardIntent(
											mGameHelper.getApiClient(),
											Utils.getStringResource(
													getContext(), id)),
									RC_UNUSED);
				}
			});
		}
	}

	public void showLeaderboards() {
		if (this.isSignedIn()) {
			if (mWriteLog)
				Log.i(TAG, "Showing leaderboards");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getGameActivity()
							.getActivity()
							.startActivityForResult(
									Games.Leaderboards
											.getAllLeaderboardsIntent(mGameHelper
													.getApiClient()),
									RC_UNUSED);
				}
			});
		}
	}

	/**
	 * Results return under SHOW_QUESTS_ACTIVITY_CODE, which handleActivityResult passes on to
	 * GameHelper and the superclass with no case of its own.
	 */
	public void showQuestsActivity() {

		if (this.isSignedIn()) {

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int[] questSelect = {3, 4, 101, 102, 2, 1};
					Intent intent = Games.Quests.getQuestsIntent(
							mGameHelper.getApiClient(), questSelect);
					getGameActivity().getActivity().startActivityForResult(
							intent, SHOW_QUESTS_ACTIVITY_CODE);
				}
			});
		}

	}

	/**
	 * The player's inbox choices come back under SHOW_REQUEST_ACTIVITY_CODE and are handled in
	 * handleActivityResult.
	 */
	public void showRequestsActivity() {

		if (this.isSignedIn()) {

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getGameActivity()
							.getActivity()
							.startActivityForResult(
									Games.Requests
											.getInboxIntent(mGameHelper
													.getApiClient()),
									SHOW_REQUEST_ACTIVITY_CODE);
				}
			});
		}

	}

	/**
	 * Does nothing before onGameStarted. When already signed in it runs the success path directly;
	 * otherwise the outcome arrives through the listener methods, which call finishOperation.
	 * Clearing mReconnectOnFirstLogin means a failed user sign-in is not retried automatically.
	 */
	public void signIn() {

		if (null != mGameHelper) {

			startOperation();
			if (isSignedIn()) {
				onSignInSucceeded();
			} else {
				mGameHelper.beginUserInitiatedSignIn();
			}
			mReconnectOnFirstLogin = false;
		}
	}

	/**
	 * Reports success at once without waiting for the helper, and stops automatic connection on
	 * the next start.
	 */
	public void signOut() {

		mGameHelper.signOut();
		mGameHelper.setConnectOnStart(false);
		mCallback.onSignOutSucceeded();
	}

	/**
	 * id is resolved through Utils.getStringResource to the event id; the increment is sent on the
	 * UI thread.
	 */
	public void submitEvent(final String id, final int increment) {

		if (this.isSignedIn()) {

			Log.i(TAG, "Submit event: " + id + " " + increment);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Games.Events.increment(mGameHelper.getApiClient(),
							Utils.getStringResource(getContext(), id),
							increment);
				}
			});
		}
	}

	/**
	 * leaderboardId is resolved through Utils.getStringResource before submission; nothing is sent
	 * when signed out.
	 */
	public void submitScore(final String leaderboardId, final int score) {
		if (this.isSignedIn()) {
			Log.i(TAG, "Submit score: " + leaderboardId + " "
					+ score);
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Games.Leaderboards.submitScore(mGameHelper.getApiClient(),
							Utils.getStringResource(getContext(), leaderboardId),
							score);

				}
			});
		}
	}

	public void unlockAchievement(final String name) {
		if (this.isSignedIn()) {
			Log.i(TAG, "Unlock achievement: " + name);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Games.Achievements.unlock(mGameHelper.getApiClient(),
							Utils.getStringResource(getContext(), name));

				}
			});
		}
	}

	public void wishGift(final String description, final String payload) {

		if (this.isSignedIn()) {
			showGiftsActivity(true, description, payload);
		}

	}

	/**
	 * Gets an OAuth token off the main thread, since GoogleAuthUtil.getToken blocks, posts it as a
	 * query parameter, and logs the headers and body. Any exception is logged, and onPostExecute
	 * opens the achievements screen either way.
	 */
	private class ResetterTask extends AsyncTask<Void, Void, Void> {

		public Context mContext;
		public String  mAccountName;
		public String  mScope;

		public ResetterTask(Context context, String accountName, String scope) {
			mContext = context;
			mAccountName = accountName;
			mScope = scope;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				String token = GoogleAuthUtil.getToken(mContext, mAccountName,
						mScope);

				HttpPost httpPost = new HttpPost(
						Utils.getStringResource(mContext, RESET_ACHIEVEMENTS_SETTING, RESET_ACHIEVEMENTS_URL)
								+ "?access_token=" + token);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpPost);

				Header[] headers = response.getAllHeaders();

				for (Header h : headers) {
					Log.e(PlayServicesWrapper.TAG, "Header. Name: " + h.getName()
							+ ", Value: " + h.getValue());
				}

				// A length of 0 skips reading; a negative length, meaning unknown, still reads the
				// body.
				if (response.getEntity().getContentLength() != 0) {
					StringBuilder builder = new StringBuilder();
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()), 65728);

						String line = null;

						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.e(PlayServicesWrapper.TAG,
							"FINAL RESULT: " + builder.toString());
				}
				Log.w(PlayServicesWrapper.TAG, "Reset achievements done.");
			} catch (Exception e) {
				Log.e(PlayServicesWrapper.TAG, "Failed to reset: " + e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// showAchievements checks sign-in again and does nothing when signed out.
			showAchievements();
		}
	}
}
