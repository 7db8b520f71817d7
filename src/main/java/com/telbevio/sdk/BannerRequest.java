package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the banners of the main screen's gallery, their images in the given size.
 */
public class BannerRequest extends ApiRequest {
	private DataList<BannerItem> banners;

	public BannerRequest(int count, BannerSize imageSize) {
		super("banners");
		put("count", count);
		imageSize.putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// Runs on the worker before any listener hears, so getBanners stays null until then and
		// after a failure.
		banners = Parsed.list(response.get("banners"), BannerItem.class);
	}

	public DataList<BannerItem> getBanners() {
		return banners;
	}
}
