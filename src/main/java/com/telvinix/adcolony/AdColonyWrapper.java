/*
 * Configures the AdColony SDK from an XML node and shows video ads by location name. init reads
 * the app ID and client options from attributes, then collects every attribute of any "zones"
 * child into a map from location name to zone ID, keeping the first value when a name repeats. The
 * zone IDs are copied into an array for AdColony.configure. showInterstitial looks up a location
 * and shows its ad on the main thread, while pause and resume follow the activity lifecycle into
 * the SDK.
 */
package com.telvinix.adcolony;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdColonyWrapper extends TelvinixWrapper {

	private static final String APP_ID_KEY = "app_id";
	private static final String CLIENT_OPTIONS_KEY = "client_optons";
	// format zoneId name and string value
	private static final String ZONES_IDS_KEY = "zones";

	private String appId;
	private String clientOptions;
	private HashMap<String, String> zonesMap = new HashMap<String, String>();
	private String[] zoneIds;

	public AdColonyWrapper(GameActivity gameActivity, TelvinixTools parent) {
		super(gameActivity, parent);
	}

	@Override
	public void load() throws TelvinixException {

	}

	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap map = node.getAttributes();
		Node tmp = map.getNamedItem(APP_ID_KEY);

		if (tmp != null) {
			appId = tmp.getNodeValue();
		}

		tmp = map.getNamedItem(CLIENT_OPTIONS_KEY);

		if (tmp != null) {
			clientOptions = tmp.getNodeValue();
		}

		NodeList nodesList = node.getChildNodes();
		Node currentNode;
		if (nodesList != null) {
			for (int i = 0; i < nodesList.getLength(); i++) {
				currentNode = nodesList.item(i);
				// Matching uses getLocalName, which DOM fills only for namespace-aware nodes;
				// without it the name is null and no zones are read.
				if (ZONES_IDS_KEY.equals(currentNode.getLocalName())) {
					NamedNodeMap zones = currentNode.getAttributes();
					if (zones != null) {
						for (int j = 0; j < zones.getLength(); j++) {
							Node currentZone = zones.item(j);
							if (!zonesMap.containsKey(currentZone.getNodeName())) {
								zonesMap.put(currentZone.getNodeName(), currentZone.getNodeValue());
							}
						}
					}

				}
			}
		}

		// The array order follows HashMap iteration, not attribute order: zones a="z1" b="z2" may
		// yield either {z1, z2} or {z2, z1}.
		zoneIds = new String[zonesMap.size()];

		int currentIndex = 0;
		for (String currentZone : zonesMap.keySet()) {
			zoneIds[currentIndex] = zonesMap.get(currentZone);
			currentIndex++;
		}

		AdColony.configure(getGameActivity().getActivity(), clientOptions, appId, zoneIds);
	}

	public void showInterstitial(final String location) {
		// Locations missing from the map are ignored, and the ad object is built on the main
		// thread only when it is shown.
		if (zonesMap.containsKey(location)) {
			getGameActivity().getCallback().postToMainThread(new Runnable() {

				@Override
				public void run() {
					AdColonyVideoAd ad = new AdColonyVideoAd(zonesMap.get(location));
					ad.show();
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AdColony.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdColony.resume(getGameActivity().getActivity());
	}

}
