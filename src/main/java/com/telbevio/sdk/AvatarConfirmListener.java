/*
 * Turns the picked image into a PNG of at most 110x110, Base64-encodes it and sends it to the
 * server's "avatar" path once the player confirms. SubmitCallback hears the outcome.
 */
package com.telbevio.sdk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.telbevio.sdk.activity.PersonalActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Sends the picked image, made 110x110 at most, as the player's avatar once they confirm.
 */
public class AvatarConfirmListener implements DialogInterface.OnClickListener {
	private final PersonalActivity activity;
	private final Uri image;

	public AvatarConfirmListener(PersonalActivity activity, Uri image) {
		this.activity = activity;
		this.image = image;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bitmap avatar;
		try {
			// If the image cannot be opened, its message is shown in an error dialog and nothing
			// is sent.
			avatar = PersonalActivity.decodeAvatar(activity, image, 110, 110);
		} catch (FileNotFoundException e) {
			ResourceUtils.ResourceLookup.createErrorDialog(activity, e.getMessage()).show();
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		ApiRequest request = new ApiRequest("avatar");
		// NO_WRAP leaves out line breaks, so the encoded image is a single JSON string value.
		request.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		ApiClient.getInstance().execute(request, new SubmitCallback(activity));
	}
}
