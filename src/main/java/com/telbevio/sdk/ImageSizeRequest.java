package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the flyer to show the player, its image and its reminder's image in the given sizes.
 */
public class ImageSizeRequest extends ApiRequest {
	private FlyerData flyer;

	public ImageSizeRequest() {
		super("flyer");
	}

	/**
	 * Each call adds its pair of parameters, so it must be called before the request is posted.
	 */
	public void setFlyerSize(int width, int height) {
		put("imageWidth", width);
		put("imageHeight", height);
	}

	public void setReminderSize(int width, int height) {
		put("reminderWidth", width);
		put("reminderHeight", height);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// The whole answer is the flyer, not a field of it.
		flyer = Parsed.object(response, FlyerData.class);
	}

	public FlyerData getFlyerData() {
		return flyer;
	}
}
