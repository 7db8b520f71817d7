/*
 * Connects AdColony rewarded video to the offers manager through one shared instance. init()
 * copies each config entry into mZones, configures AdColony with every mapped value as a zone, and
 * registers this object for reward callbacks. The activity's resume and pause are passed on to
 * AdColony. openCatalog() and isAvailable() look up the caller's zoneId in that map, and
 * successful rewards go to offerInstalled().
 */
package com.telvinix.offers.adcolony;

import android.content.Intent;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdColonyOffers extends AndroidOffers implements AdColonyV4VCListener {
	public static AdColonyOffers instance = new AdColonyOffers();
	
	private static final String TAG = "TelvinixAdColonyOffers";
	
	private static final String APP_ID = "ad_colony_app_id";
	private static final String STORE = "ad_colony_store";
	private static final String ZONE_ID = "zoneId";
		
	private Map<String, String> mZones = new HashMap<String, String>();
	
	@Override
	protected void init(Map<String, String> config) {
		Iterator<String> iterator = config.keySet().iterator(); 
		while (iterator.hasNext()) {			
			String key = iterator.next();
			mZones.put(key, findParameter(config, key));
		}
		AdColony.configure(sActivity, "version:1.0,store:" + findParameter(config, STORE), findParameter(config, APP_ID), mZones.values().toArray(new String[mZones.size()]));
		AdColony.addV4VCListener(this);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		AdColony.resume(sActivity);
	}

	@Override
	public void onPause() {
		AdColony.pause();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void openCatalog(Map<String, String> options) {
	    // The zoneId option is a key into mZones, not an AdColony zone itself. An unknown key
	    // yields a null zone.
	    AdColonyV4VCAd ad=new AdColonyV4VCAd(mZones.get(options.get(ZONE_ID)));
	    ad.show();
	}
	
	@Override
	public boolean isAvailable(Map<String, String> options) {
		// Only the exact status string "active" counts as available.
		return AdColony.statusForZone(mZones.get(options.get(ZONE_ID))).equals("active");
	}
	
    @Override
    public void onAdColonyV4VCReward( AdColonyV4VCReward reward )
    {
        // A failed reward is dropped without telling the manager.
        if( reward.success() )
        {
        	offerInstalled(reward.name(), reward.amount());
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
