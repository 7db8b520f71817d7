/*
 * Bottom bar that, when logged in, fills the registered layout with the user's nickname, score and
 * personal image.
 */
package com.telbevio.sdk.ui;

import android.content.Context;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.PersonalImageCallback;
import com.telbevio.sdk.PersonalInfoCallback;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.UserInfo;

/**
 * Bottom banner showing current logged in user info.
 *
 */
public class BarBottom extends AbstractBar {
	public BarBottom(Context context) {
		super(context);
	}

	@Override protected final String getUnregisteredLayout () {
		return "bar_bottom_unregister";
	}

	@Override protected final String getRegisteredLayout () {
		return "bar_bottom_register";
	}

	@Override
	public final void updateContent () {
		// Logged-out users get the unregistered layout, which this method leaves as inflated.
		if (ApiClient.getInstance().isLoggedIn()) {
			final Context context = getContext();

			//retrieve personal image view
			PendingImageView imageView =	(PendingImageView) findViewById(ResourceUtils.ResourceLookup.getId(context, "barPersonalImg"));

			final PersonalInfoCallback infoCallback = new PersonalInfoCallback(this);
			// getUserInfo is handed a callback tied to this bar; bindUserInfo ignores a null
			// result, so name and score are set here only when info is returned.
			UserInfo userInfo = ApiClient.getInstance().getUserInfo(infoCallback);
			bindUserInfo(userInfo);

			ApiClient.getInstance().loadPersonalImage(new PersonalImageCallback(this, imageView));
		}
	}

}
