package com.telbevio.sdk;

/**
 * The size in pixels in which the server is asked to give a request's images.
 */
public class BannerSize {
	final int width;
	final int height;

	public BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Sent as two fields of the request, e.g. imageWidth 640 and imageHeight 200.
	 */
	void putInto(ApiRequest request) {
		request.put("imageWidth", width);
		request.put("imageHeight", height);
	}
}
