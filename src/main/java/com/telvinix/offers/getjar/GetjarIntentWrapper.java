package com.telvinix.offers.getjar;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A received getjar intent in GetJarOffers' queue. Two wrappers are equal when their intents
 * carry the same extras (key and value), so an intent delivered twice is queued once.
 */
final class GetjarIntentWrapper {
	private final Intent mIntent;
	private final Map<String, Object> mExtras = new HashMap<String, Object>();

	GetjarIntentWrapper(Intent intent) {
		mIntent = intent;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Copied into a map because Bundle has no value equality; the values' own equals
				// decides.
				mExtras.put(key, extras.get(key));
			}
		}
	}

	Intent getIntent() {
		return mIntent;
	}

	@Override
	public boolean equals(Object other) {
		// Only extras count: action, data and flags are ignored, and any two intents without
		// extras are equal.
		return other instanceof GetjarIntentWrapper && mExtras.equals(((GetjarIntentWrapper) other).mExtras);
	}

	@Override
	public int hashCode() {
		return mExtras.hashCode();
	}
}
