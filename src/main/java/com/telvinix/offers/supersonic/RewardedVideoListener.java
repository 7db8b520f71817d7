/*
 * Relays rewarded-video SDK callbacks to the shared SupersonicOffers instance. Init success or
 * failure sets its flag there and wakes the synchronous init wait. A reward is passed on with the
 * placement's own name and amount, and a show failure is only logged.
 */
package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

class RewardedVideoListener implements com.supersonic.mediationsdk.sdk.RewardedVideoListener
{
	@Override
	public void onRewardedVideoInitSuccess()
	{
		SupersonicOffers.instance.onRewardedVideoInited();
	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError supersonicError)
	{
		SupersonicOffers.instance.onRewardedVideoInitFailed();
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
	}

	@Override
	public void onRewardedVideoAdClosed()
	{

	}

	@Override
	public void onVideoAvailabilityChanged(boolean b)
	{

	}

	@Override
	public void onVideoStart()
	{

	}

	@Override
	public void onVideoEnd()
	{

	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement)
	{
		// Unlike offerwall credits, the name comes from the placement and not from the saved item
		// id; the amount is still multiplied by the reward scale.
		SupersonicOffers.instance.onOfferInstalled(placement.getRewardName(), placement.getRewardAmount());
	}

	@Override
	public void onRewardedVideoShowFail(SupersonicError supersonicError)
	{
		SupersonicOffers.instance.onRewardedVideoShowFail();
	}
}
