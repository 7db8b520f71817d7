/*
 * Sets up push notifications through PushManager, using an app id and sender id read from string
 * resources. load must run before init, because init hands PushManager the fields that load fills.
 * init must run before onCreate, whose UI-thread task calls mPushManager. Incoming intents are
 * only checked for push event extras and logged.
 */
package com.telvinix.pushwoosh;

import android.content.Intent;
import android.os.Bundle;

import com.arellomobile.android.push.PushManager;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class PushWooshWrapper extends TelvinixWrapper {

	private static final String	PUSH_WOOSH_SENDER_ID	= "push_woosh_sender_id";
	private static final String	PUSH_WOOSH_APP_ID		= "push_woosh_app_id";
	private static final String	TAG						= "TelvinixPushWooshWrapper";

	private String				mAppId;
	private String				mSenderId;
	private PushManager			mPushManager			= null;

	public PushWooshWrapper(GameActivity gameActivity, TelvinixTools telvinixTools) {
		super(gameActivity, telvinixTools);
	}

	private void checkMessage(Intent intent) {
		if (null != intent) {
			// The checks are exclusive: an intent carrying several event extras is logged only for
			// the first one matched, in this order.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				Log.i(TAG, "Push recieved");
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				Log.i(TAG, "Register event");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				Log.i(TAG, "Unregister event");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				Log.i(TAG, "Register error event");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				Log.i(TAG, "Unregister error event");
			}

		}

	}

	@Override
	public void init(Node xmlNode) throws TelvinixException {
		mPushManager = new PushManager(this.getContext(), mAppId, mSenderId);
	}

	@Override
	public void load() throws TelvinixException {
		mAppId = Utils.getStringResource(getContext(), PUSH_WOOSH_APP_ID);
		mSenderId = Utils.getStringResource(getContext(), PUSH_WOOSH_SENDER_ID);
		// Both ids are required; an empty resource aborts loading with TelvinixException.
		if ((mAppId.length() == 0) || (mSenderId.length() == 0)) {
			throw new TelvinixException();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mPushManager starts as null, so calling this before init fails inside the posted task
		// rather than here.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPushManager.onStartup(getContext());
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		checkMessage(intent);
	}

}
