package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for a game of the catalogue, its images in the given size.
 */
public class GameRequest extends ApiRequest {
	private Game game;

	public GameRequest(int gameId) {
		super("game");
		put("id", gameId);
	}

	/**
	 * Optional; it only adds parameters, so it must be called before the request is posted.
	 */
	public void setImageSize(BannerSize size) {
		size.putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		game = Parsed.object(response, Game.class);
	}

	public Game getGame() {
		return game;
	}
}
