package com.telbevio.sdk;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.telbevio.sdk.social.fb.FbFragment;

/**
 * The Facebook user of the opened session, handed to the fragment's listener as the profile to
 * register with.
 */
public class MeRequestCallback implements Request.GraphUserCallback {
	private final FbFragment fragment;

	public MeRequestCallback(FbFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		ProfileListener listener = FbFragment.getListener(fragment);
		// Without a user, as after a failed request, or without a listener, nothing is handed on.
		if (user != null && listener != null) {
			// The email property may be absent, leaving the profile's mail null.
			listener.onProfileReceived(new ProfileResult(user.getId(), (String) user.getProperty("email")));
		}
	}
}
