/*
 * Connects the game to the Welberex offer framework through its shared singleton. load reads the
 * app id and key from string resources and fails with TelvinixException if either is empty;
 * onCreate hands both to the framework, so they are null there unless load ran first. onStart
 * registers this object as observer and starts a session, and onStop unregisters it, while the
 * framework's callbacks mostly log. A completed offer is reported to native code with a reward
 * amount taken from the offer tier's id.
 */
package com.telvinix.alawarservices;

import android.app.Activity;
import android.os.Bundle;

import com.welberex.offerlib.WelberexException;
import com.welberex.offerlib.WelberexFramework;
import com.welberex.offerlib.WelberexObserver;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;
import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class WelberexFrameworkWrapper extends TelvinixWrapper implements WelberexObserver
{

	private static final String TAG = "TelvinixWelberexFrameworkWrapper";

	private static final String WELBEREX_FRAMEWORK_APP_ID = "welberex_framework_app_id";
	private static final String WELBEREX_FRAMEWORK_APP_KEY = "welberex_framework_app_key";

	private Activity mActivity = null;
	private PostCallback mPostCallback = null;
	private String mAppId = null;
	private String mAppKey = null;

	public WelberexFrameworkWrapper(GameActivity gameActivity, TelvinixTools telvinixTools)
	{
		super(gameActivity, telvinixTools);
		mActivity = gameActivity.getActivity();
		mPostCallback = gameActivity.getCallback();
	}

	@Override
	public void init(Node node) throws TelvinixException
	{
	}

	@Override
	public void load() throws TelvinixException
	{
		mAppId = Utils.getStringResource(mActivity, WELBEREX_FRAMEWORK_APP_ID);
		mAppKey = Utils.getStringResource(mActivity, WELBEREX_FRAMEWORK_APP_KEY);

		// An empty app id or key aborts loading, since the framework cannot be set up without
		// both.
		if ((mAppId.length() == 0) || (mAppKey.length() == 0))
		{
			throw new TelvinixException();
		}
	}

	@Override
	public void onError(WelberexException exception)
	{
		if (exception != null)
		{
			Log.d(TAG, "Exception has happend: " + exception.getMessage());
			exception.printStackTrace();
		}
		else
		{
			Log.e(TAG, "Exception has happend: UNKNOWN EXCEPTION");
		}
	}

	@Override
	public void onAnchorCompleted(String anchorId, WelberexAnchor anchor)
	{
		if (anchorId != null)
		{
			Log.d(TAG, "Anchor " + anchorId + " has been completed");
		}
	}

	@Override
	public boolean onOfferCompleted(WelberexCompletedOffer offer)
	{
		if (offer == null)
		{
			Log.e(TAG, "Offer is null!");
			return false;
		}
		Log.d(TAG, "Anchor " + offer.getId() + " has been completed.");
		if (offer.getTier() != null)
		{
			Log.d(TAG, "Anchor " + offer.getId() + " has been completed. Tier id is: " + offer.getTier().getId() + ". Tier title is: " + offer.getTier().getTitle());
		}

		// Defaults to 1 whenever the tier id is not an integer: tier id "5" gives 5, while "abc"
		// or a null tier, whose getId call throws, both end in the catch and keep 1.
		int gems = 1;
		try
		{
			gems = Integer.parseInt(offer.getTier().getId());
		}
		catch (Exception e)
		{
			Log.w(TAG, "Can't convert tierId to int, considered amount as 1");
		}

		// Passes the offer id, the amount and the id from TelvinixTools to the native side.
		onOfferComplete(offer.getId(), gems, getTelvinixTools().getId());

		return true;
	}

	@Override
	public void onAnchorShown(String anchorId, WelberexAnchor anchor)
	{
		if (anchorId != null)
		{
			Log.d(TAG, "Anchor " + anchorId + " has been shown");
		}
	}

	@Override
	public void onSessionStarted(WelberexSession session)
	{
		if (session != null)
		{
			Log.d(TAG, "Session is started. Session: " + session.toString());
		}
		else
		{
			Log.e(TAG, "Session is NULL");
		}
	}

	private void startSession()
	{
		WelberexFramework.sharedFramework().startSession();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WelberexFramework.sharedFramework().onCreate(mActivity, mAppId, mAppKey);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		WelberexFramework.sharedFramework().onDestroy(mActivity);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		WelberexFramework.sharedFramework().onStart(mActivity);
		// The observer is registered before startSession so it is in place when the session
		// begins.
		WelberexFramework.sharedFramework().registerObserver(this);

		startSession();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Teardown runs in the reverse order of onStart: the observer is removed before the
		// framework is stopped.
		WelberexFramework.sharedFramework().unregisterObserver(this);
		WelberexFramework.sharedFramework().onStop(mActivity);
	}

	public void cacheInterstitial(final String anchorId)
	{
		// Both interstitial calls are posted to the main thread through the game's PostCallback,
		// so they can be called from any thread.
		mPostCallback.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				WelberexFramework.sharedFramework().cacheInterstitial(anchorId);
			}
		});
	}

	public void showInterstitial(final String anchorId)
	{
		mPostCallback.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				WelberexFramework.sharedFramework().showInterstitial(anchorId);
			}
		});
	}

	/**
	 * Implemented in the game's native library; reached only from onOfferCompleted.
	 */
	private static native void onOfferComplete(String anchorId, int amount, String userId);

}
