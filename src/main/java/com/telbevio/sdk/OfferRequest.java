package com.telbevio.sdk;

import com.google.gson.JsonObject;

/**
 * Asks for an offer, its images in the given size.
 */
public class OfferRequest extends ApiRequest {
	private Offer offer;

	public OfferRequest(int offerId) {
		super("offer");
		// The image size is added separately, by setImageSize.
		put("id", offerId);
	}

	public void setImageSize(BannerSize size) {
		size.putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// The offer is read from the whole answer, not from a nested field.
		offer = Parsed.object(response, Offer.class);
	}

	public Offer getOffer() {
		return offer;
	}
}
