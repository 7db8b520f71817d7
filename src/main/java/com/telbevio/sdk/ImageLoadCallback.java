package com.telbevio.sdk;

import com.squareup.picasso.Callback;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.RoundImageView;

/**
 * Tells an image flipper that one of its images loaded (it then shows it) or failed (it goes on
 * with the next).
 */
public class ImageLoadCallback implements Callback {
	private static final int IMAGE_LOADED = 2;

	private final ImageFlipper flipper;
	private final RoundImageView image;

	public ImageLoadCallback(ImageFlipper flipper, RoundImageView image) {
		this.flipper = flipper;
		this.image = image;
	}

	@Override
	public void onSuccess() {
		// The loaded view travels as obj.
		ImageFlipper.getMessageHandler(flipper).obtainMessage(IMAGE_LOADED, image).sendToTarget();
	}

	@Override
	public void onError() {
		// Same what with no obj, which the flipper takes as a failure and moves on to the next
		// image.
		ImageFlipper.getMessageHandler(flipper).obtainMessage(IMAGE_LOADED).sendToTarget();
	}
}
