package com.telvinix.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * Display interstitial ads
 * 
 * It's possible to have 2 types of ad ids in string resources for each location:
 * they can be for either tablets or phones. Names of these resources are formed
 * at run time by adding a suffix to the location: for phone it is
 * location + "_phone", for tablet it is location + "_tablet".
 * 
 * Devices reported by Utils.isHdDevice are treated as tablets, other devices
 * as phones.
 * 
 */
public class MopubWrapper extends TelvinixWrapper {
	/**
	 * Map from ad id to interstitial; an entry lives from put until it fails, is dismissed, or
	 * removeAll runs.
	 */
	private class MopubHashMap extends HashMap<String, MoPubInterstitial> {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates and loads a new interstitial; an existing entry for the id is replaced without
		 * being destroyed.
		 */
		public void put(final String id) {
			final MoPubInterstitial ad = new MoPubInterstitial(getGameActivity().getActivity(), id);
			ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				
				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					Log.i("MOPUB", "ad for key = " + id + " loaded");
				}
				
				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
					// Failed ads are destroyed and dropped, so the next show call for the location
					// starts a fresh load.
					Log.i("MOPUB", "ad for key = " + id + " not loaded cause of " + errorCode.toString());
					ad.destroy();
					remove(id);
				}
				
				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
				}

				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					mIsAdVisible = true;
				}
				
				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					// A shown ad is single use: after dismissal it is destroyed and removed, and
					// must be loaded again.
					mIsAdVisible = false;
					Log.i("MOPUB", "ad for key = " + id + " dismissed. need to reload.");
					ad.destroy();
					remove(id);
				}
				
				@Override
				public void onInterstitialFinished(MoPubInterstitial interstitial) {
				}
			});
			ad.load();
			super.put(id, ad);
		}
		
		public void removeAll() {
			for (MoPubInterstitial ad : values()) {
				ad.destroy();
			}
			clear();
		}
	}
	
	/** key = ad id from string resources <br />
	 * value = ad */
	private MopubHashMap mAdMap = new MopubHashMap();
	
	/** To indicate whether ad is displayed */
	private boolean mIsAdVisible = false;
	
	public MopubWrapper(GameActivity activity, TelvinixTools wrappers) {
		super(activity, wrappers);
	}
	
	/**
	 * Example: "menu" becomes "menu_tablet" on HD devices and "menu_phone" otherwise.
	 */
	private String getDeviceDependentLocation(String location) {
		location += "_";
		return Utils.isHdDevice(getContext())
				? location + "tablet" : location + "phone";
	}
	

	@Override
	public void init(Node node) throws TelvinixException {
		Log.i("MOPUB", "mopub initialized");
	}

	@Override
	public void load() throws TelvinixException {
	}
	
	/** Adds interstitial for location to map */
	public void loadInterstitial(String location) {
		final String id = getStringResource(getDeviceDependentLocation(location));
		Log.i("MOPUB", "load ad for location = " + location + " and id = " + id);
		// Reloads when the id is absent or present but not yet ready; a pending load is thus
		// replaced.
		if (!mAdMap.containsKey(id) || (mAdMap.containsKey(id) && !mAdMap.get(id).isReady())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Map changes are made on the UI thread, the same thread as the listener
					// callbacks that remove entries.
					mAdMap.put(id);
				}
			});
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		Log.i("MOPUB", "destroy all ad");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdMap.removeAll();
			}
		});
	}

	/** Display interstitial if it exists in map */
	public void showInterstitial(String location) {
		final String id = getStringResource(getDeviceDependentLocation(location));
		Log.i("MOPUB", "try to show ad for location = " + location + " and id = " + id);
		// A first show for a location only starts loading; a later call shows it once ready.
		if (!mAdMap.containsKey(id)) {
			Log.i("MOPUB", "can't show ad for location = " + location + " and id = " + id + " cause it's not in map");
			loadInterstitial(location);
		} else if (mAdMap.containsKey(id) && mAdMap.get(id).isReady()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mAdMap.get(id).show();
				}
			});
		} else {
			Log.i("MOPUB", "can't show ad for location = " + location + " and id = " + id + " cause it's not ready");
		}
	}

}
