package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the player's avatar in the bottom bar once the server gave its address.
 */
public class PersonalImageCallback implements EventListener {
	private final PendingImageView image;

	public PersonalImageCallback(BarBottom bar, PendingImageView image) {
		this.image = image;
	}

	@Override
	public void onSuccess(Event event) {
		// Only the avatar address is read from the player's data.
		image.setImgUrl(((UserInfoRequest) event).getUserInfo().getAvatarUrl());
	}
}
