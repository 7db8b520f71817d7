package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for the first page of the leaderboard: the players with the highest scores, best first.
 */
public class PagedRequest extends ApiRequest {
	private DataList<UserInfo> rows;

	public PagedRequest(int pageSize, BannerSize imageSize) {
		super("leaderboard");
		// Only one page is asked for; count bounds the rows returned.
		put("count", pageSize);
		imageSize.putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// Missing rows give an empty list, never null.
		rows = Parsed.list(response.get("rows"), UserInfo.class);
	}

	public DataList<UserInfo> getRows() {
		return rows;
	}
}
