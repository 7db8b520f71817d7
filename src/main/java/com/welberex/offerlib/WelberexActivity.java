package com.welberex.offerlib;

import android.app.Activity;
import android.os.Bundle;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

/**
 * Implement your Activities using this parent class in order to integrate Welberex Offer Library and get rewarded.
 */
public class WelberexActivity extends Activity implements WelberexObserver {

	/**
	 * Passed to WelberexFramework.onCreate on every onCreate; startSession requires both to be
	 * non-empty.
	 */
	private final String appId;
	private final String appSignature;

	private WelberexFramework welberex;

	public WelberexActivity(String appId, String appSignature) {
		this.appId = appId;
		this.appSignature = appSignature;
	}

	/**
	 * Return the WelberexFramework instance that will be used to show offers and get rewarded.
	 * @return The instance of WelberexFramework.
	 */
	public WelberexFramework getWelberexFramework() {
		return welberex;
	}

	@Override
	public void onAnchorCompleted(String id, WelberexAnchor anchor) {
	}

	@Override
	public void onAnchorShown(String id, WelberexAnchor anchor) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The framework is a process-wide singleton, so each activity re-binds it to itself here
		// and banners attach to the latest created activity.
		welberex = WelberexFramework.sharedFramework();
		welberex.onCreate(this, appId, appSignature);
		welberex.registerObserver(this);
	}

	@Override
	protected void onDestroy() {
		// Unregister before detaching the activity so no callback reaches this activity after it
		// is gone.
		welberex.unregisterObserver(this);
		welberex.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onError(WelberexException e) {
	}

	@Override
	public boolean onOfferCompleted(WelberexCompletedOffer offer) {
		return false;
	}

	@Override
	public void onSessionStarted(WelberexSession session) {
		// The session is initialized and Welberex Offer Library is ready for showing offers
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart re-caches a banner still showing; the session call that follows needs onCreate
		// to have run first.
		welberex.onStart(this);
		welberex.startSession();
	}

	@Override
	protected void onStop() {
		welberex.onStop(this);
		super.onStop();
	}
}
