package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the signed-in player's points.
 */
public class PointsRequest extends ApiRequest {
	private Integer points;

	public PointsRequest() {
		super("userinfo");
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// The points come in the answer's "score" field; a missing field throws here.
		points = response.get("score").getAsInt();
	}

	/**
	 * Null until the server answered.
	 */
	public Integer getPoints() {
		return points;
	}
}
