/*
 * Forwards offerwall SDK callbacks to the shared SupersonicOffers instance. Init success or
 * failure sets its flag there and wakes any synchronous init wait. Each credit grant is passed on
 * as an installed offer under the last requested item id.
 */
package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;

class OfferwallListener implements com.supersonic.mediationsdk.sdk.OfferwallListener
{
	@Override
	public void onOfferwallClosed()
	{
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	{
		// Credits are forwarded only when this flag is false, so a call with it true grants
		// nothing here; true is returned either way.
		if (!totalCreditsFlag)
		{
			SupersonicOffers.instance.onOfferInstalled(credits);
		}

		return true;
	}

	@Override
	public void onGetOfferwallCreditsFail(SupersonicError supersonicError)
	{
	}

	@Override
	public void onOfferwallOpened()
	{
	}

	@Override
	public void onOfferwallShowFail(SupersonicError supersonicError)
	{
	}

	@Override
	public void onOfferwallInitFail(SupersonicError supersonicError)
	{
		SupersonicOffers.instance.onOfferwallInitFailed();
	}

	@Override
	public void onOfferwallInitSuccess()
	{
		SupersonicOffers.instance.onOfferwallInited();
	}
}
