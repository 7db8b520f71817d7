package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Tells the server a flyer's place is in view, and asks for the ad card it may show there.
 */
public class ViewTracker extends ApiRequest {
	private CardData2 card;

	public ViewTracker() {
		super("card");
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// Stays null until an answer is read, so getCardData returns null before that.
		card = Parsed.object(response, CardData2.class);
	}

	public CardData2 getCardData() {
		return card;
	}
}
