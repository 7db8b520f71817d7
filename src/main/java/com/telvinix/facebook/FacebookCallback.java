/*
 * Forwards a Facebook share result code, with the tool's ID, to native code; the login success and
 * failure handlers do nothing.
 */
package com.telvinix.facebook;

import com.facebook.model.GraphUser;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;

public class FacebookCallback {

	public static final String TAG = "TelvinixFacebookCallback";

	void onMessageShared(int facebookResultId, TelvinixTools tool) {
		Log.d(TAG, "Callback with code: " + facebookResultId);
		onFacebookShared(facebookResultId, tool.getId());
	}
	
	void onLoginSuccessful(GraphUser user) {

	}
	

	void onLoginFail() {


	}
	

	public native static void onFacebookShared(int facebookError, String handlerId);
}
