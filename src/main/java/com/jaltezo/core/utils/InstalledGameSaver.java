/*
 * Marks games as installed or needing an update by comparing their apk ids and versions with the
 * packages on the device. checkIfInstalled first resets old INSTALLED and NEW_UPDATE statuses,
 * setting free games to null and others to BILLED. It then indexes the list by apk id in a static
 * map and sets statuses from each installed package's version name. The map is kept between calls
 * so that updateGameStatus can copy a later status onto the indexed game. When the list holds
 * duplicate apk ids, the last one indexed receives the status, which is then copied to every
 * duplicate.
 */
package com.jaltezo.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.entity.BaseGameInfo.GameLicense;
import com.jaltezo.core.entity.BaseGameInfo.GameStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class InstalledGameSaver {
	private static HashMap<String, BaseGameInfo> mGamesMap = new HashMap<String, BaseGameInfo>();
	private static boolean repeated = false;
	
	public static void checkIfInstalled(Context mContext, List<? extends BaseGameInfo> games) {
		//get all installed apps in the device
		//check it with parsed data
		//categorize each game according to its status
		repeated = false;
		createMap(games);
		
		Map<String, String> installedApps = getAllInstalledApps(mContext); 
		
		for(Entry<String, String> entry : installedApps.entrySet()) {
			BaseGameInfo tempGame = mGamesMap.get(entry.getKey());
			if(tempGame == null) {
				continue;
			}
			
			// Any difference in version name counts as NEW_UPDATE, not only a newer one: "1.2"
			// installed against "1.3" listed gives NEW_UPDATE, and so does the reverse.
			if(entry.getValue().equals(tempGame.getVersion())) {
				tempGame.setStatus(GameStatus.INSTALLED);
			}
			else {
				tempGame.setStatus(GameStatus.NEW_UPDATE);
			}
		}
   
		//mGamesMap contains hashmap states, set games with actual values from mGamesMap
		if(repeated) {
			updateGamesStatus(games);
		}
	}
	
	public static void updateGameStatus(BaseGameInfo game) {
		// Requires the apk id to have been indexed by an earlier checkIfInstalled; otherwise the
		// lookup returns null and the call throws.
		mGamesMap.get(game.getApkId()).setStatus(game.getStatus());
	}

	private static void updateGamesStatus(List<? extends BaseGameInfo> games) {
		for(BaseGameInfo game : games) {
			game.setStatus(mGamesMap.get(game.getApkId()).getStatus());
		}
		
	}
	
	private static void createMap(List<? extends BaseGameInfo> data) {
		mGamesMap.clear();
		for (BaseGameInfo curGameInfo : data) {
			
			// Resetting statuses first means a game removed from the device since the last check
			// no longer shows as installed.
			if(curGameInfo.getStatus() != null) {
				if(curGameInfo.getStatus() == GameStatus.INSTALLED 
						|| curGameInfo.getStatus() == GameStatus.NEW_UPDATE) {
					if(curGameInfo.getLicense() == GameLicense.FREE) {
						curGameInfo.setStatus(null);
					} else {
						curGameInfo.setStatus(GameStatus.BILLED);
					}
				}
			}
			
			// put returns the earlier game with the same apk id, which is how duplicates are
			// detected.
			if(mGamesMap.put(curGameInfo.getApkId(), curGameInfo) != null) {
				repeated = true;
			}
		}
	}
	
	private static Map<String, String> getAllInstalledApps(Context mContext) {
		PackageManager manager = mContext.getPackageManager();
		
		List<PackageInfo> packInfo = manager.getInstalledPackages(PackageManager.GET_META_DATA);
		return prepareMap(packInfo);
		
	}
	
	private static Map<String, String> prepareMap(List<PackageInfo> packInfo) {
		
		Map<String, String> toReturn = new HashMap<String, String>();
		
		for(PackageInfo info : packInfo) {
			toReturn.put(info.packageName, info.versionName);
		}
		
		return toReturn;
	}

	/**
	 * Checks a single game without touching the shared map; if its package is not installed, its
	 * status stays as it was.
	 */
	public static void checkCurrentgame(Context context, BaseGameInfo game) {
		Map<String, String> installedApps = getAllInstalledApps(context);
		for(Entry<String, String> entry : installedApps.entrySet()) {
			if(!entry.getKey().equals(game.getApkId())) {
				continue;
			}
			
			if(entry.getValue().equals(game.getVersion())) {
				game.setStatus(GameStatus.INSTALLED);
			}
			else {
				game.setStatus(GameStatus.NEW_UPDATE);
			}
			break; //no need to iterate further
			
		}
	}


}
