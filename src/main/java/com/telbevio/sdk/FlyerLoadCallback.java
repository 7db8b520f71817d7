package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * Gives a flyer card the flyer and the ad card the server offers (none when it could not be
 * asked): a card loading for a caller's message tells it whether there is something to show,
 * any other goes on to show it.
 */
public class FlyerLoadCallback implements EventListener {
	private final FlyerCard card;
	private final ImageSizeRequest flyerRequest;
	private final ViewTracker tracker;

	public FlyerLoadCallback(FlyerCard card, ImageSizeRequest flyerRequest, ViewTracker tracker, Handler handler) {
		this.card = card;
		this.flyerRequest = flyerRequest;
		this.tracker = tracker;
	}

	@Override
	public void onEvent(Event event) {
		// On failure both are empty objects rather than null, so the card always receives data.
		FlyerData flyer = event.isSuccessful() ? flyerRequest.getFlyerData() : new FlyerData();
		CardData2 cardData = event.isSuccessful() ? tracker.getCardData() : new CardData2();
		FlyerCard.setFlyerData(card, flyer);
		FlyerCard.setCardData(card, cardData);
		if (FlyerCard.isAsyncLoading(card)) {
			// An ad counts when the session has ads enabled and the card is available; either that
			// or an available flyer reports something to show.
			boolean adShown = ZeeApplication.getSession().getAdAvailability().isAdEnabled() && cardData.isAvailable();
			FlyerCard.sendLoadResult(card, flyer.isAvailable() || adShown);
		} else {
			FlyerCard.requestShow(card);
		}
	}
}
