/*
 * Builds the click and selection listeners that game screens attach to their views. Each factory
 * method captures the context and game data in final parameters and returns an anonymous listener,
 * so nothing runs until the view fires it. Most handlers first log a Flurry event keyed by the
 * game's APK id, then start an activity through an Intent: the installed game itself, the matching
 * game info screen, a social group page or the store listing. The image select listener only swaps
 * check drawables on a list of indicator views.
 */
package com.jaltezo.moregames.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.activities.information.FreeGameInfoActivity;
import com.jaltezo.moregames.activities.information.InstalledGameInfoActivity;
import com.jaltezo.moregames.activities.information.PaidGameInfoActivity;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.entities.GameInfo;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory class for creates View.OnClickListeners for different type of Button.
 */
public class GamesListenerFactory {    
    
	private static final String TAG = "ON_CLICK_LISTENER_FACTORY";
	
	/**
	 * Returns a listener that launches the installed game identified by its APK id.
	 */
	public static View.OnClickListener getPlayBtnClickListener(final Context context, final GameInfo game) {
	    
	    return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //send stats to flurry
                Map<String, String> FlurryMap = new HashMap<String, String>();
                FlurryMap.put("App", game.getApkId());
                FlurryAgent.logEvent("Start app", FlurryMap);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, so in that case the tap only logs the event.
                Intent i = context.getPackageManager().getLaunchIntentForPackage(game.getApkId());
                if (i != null) {
                    context.startActivity(i);
                }
                Log.i(TAG, "CUSTOM BUTTON: BUING STARTED");
            }

        };
	}
	
	/**
	 * Returns a listener that opens the info screen suited to the game's license and status,
	 * passing the game along as the "application" extra.
	 */
	public static View.OnClickListener getStartGameInfoClickListener(final Context context, final GameInfo game) {
	    
		return new View.OnClickListener() {			
			@Override
			public void onClick(View view) {				
			    DBManager dbManager = DBManager.getInstance(context);
			    Intent intent;				
                
                Map<String, String> FlurryMap = new HashMap<String, String>();
                FlurryMap.put("App", game.getApkId());
                FlurryAgent.logEvent("App info", FlurryMap);      
                
				// A PAID game that is not BILLED always goes to the paid screen, whatever its
				// install state; otherwise INSTALLED or NEW_UPDATE games go to the installed
				// screen and the rest to the free screen. Example: a PAID game with status
				// INSTALLED still opens PaidGameInfoActivity.
				if (game.getLicense() == BaseGameInfo.GameLicense.PAID && game.getStatus() != BaseGameInfo.GameStatus.BILLED) {
					intent = new Intent(context, PaidGameInfoActivity.class);
				} else {
					if ((game.getStatus() == BaseGameInfo.GameStatus.INSTALLED) || (game.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE)) {
						intent = new Intent(context, InstalledGameInfoActivity.class);
					} else {
						intent = new Intent(context, FreeGameInfoActivity.class);
					}
				}
				// The DB flag for the game's APK id is updated before the info screen starts.
				dbManager.updateGameFlagStatus(game.getApkId());
				intent.putExtra("application", game);
				context.startActivity(intent);
			}
		};
	}
	
	/**
	 * Uses the same routing as the click listener above, but takes the game from the list at the
	 * tapped position, so the list must match the adapter's item order and size.
	 */
	public static AdapterView.OnItemClickListener getStartGameInfoItemClickListener(final Context context, final List<GameInfo> games) {
		
		return new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				GameInfo game = games.get(position);
				
				DBManager dbManager = DBManager.getInstance(context);
			    Intent intent;				
                
                Map<String, String> FlurryMap = new HashMap<String, String>();
                FlurryMap.put("App", game.getApkId());
                FlurryAgent.logEvent("App info", FlurryMap);      
                
				if (game.getLicense() == BaseGameInfo.GameLicense.PAID && game.getStatus() != BaseGameInfo.GameStatus.BILLED) {
					intent = new Intent(context, PaidGameInfoActivity.class);
				} else {
					if ((game.getStatus() == BaseGameInfo.GameStatus.INSTALLED) || (game.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE)) {
						intent = new Intent(context, InstalledGameInfoActivity.class);
					} else {
						intent = new Intent(context, FreeGameInfoActivity.class);
					}
				}
				dbManager.updateGameFlagStatus(game.getApkId());
				intent.putExtra("application", game);
				context.startActivity(intent);
			}
		};
	}
	
	/**
	 * Returns a listener that opens a social group page; only a path equal, ignoring case, to the
	 * configured Facebook or Twitter group opens anything.
	 */
	public static View.OnClickListener getSocialNetworkGroupBtnClickListener(final Context context, final String path) {
		return new View.OnClickListener() {			
			@Override
			public void onClick(View view) {				
                Map<String, String> FlurryMap = new HashMap<String, String>();
                
				if (path.equalsIgnoreCase(ApplicationParams.getFacebookGroup())) { 
				    FlurryMap.put("App", "Go to Welberex Group in facebook");
					// Tries the Facebook app URI first; if starting it throws, for example when no
					// activity can handle it, the group path is opened as a plain view Intent
					// instead.
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationParams.getFacebookApp()));
						context.startActivity(i);
					} catch (Exception e) {
						Log.i(TAG, "Facebook application not found");
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
						context.startActivity(i);
					}
				} else if (path.equalsIgnoreCase(ApplicationParams.getTwitterGroup())) {
                    FlurryMap.put("App", "Go to Welberex Group in twitter");
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
					context.startActivity(i);
				}
				// Logged on every tap, with an empty parameter map when the path matched neither
				// group.
				FlurryAgent.logEvent("Open Group in social Network", FlurryMap);
			}
			
		};
	}
	
	/**
	 * Returns a listener that opens the game's store listing through a market URI.
	 */
	public static View.OnClickListener getMarketBtnClickListener(final Context context, final GameInfo game) {
	    
	    return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send stats to flurry
                Map<String, String> FlurryMap = new HashMap<String, String>();
                FlurryMap.put("App", game.getApkId());
                FlurryAgent.logEvent("Go to Android Market", FlurryMap);
                String marketUrl = "market://details?id=" + game.getApkId();
                // If no app handles the market scheme, startActivity throws and the game's own URL
                // is opened instead.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                    context.startActivity(i);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl()));
                    context.startActivity(i);
                }
                Log.i(TAG, "CUSTOM BUTTON: BUYING STARTED");
            }
        };
	}
	
	/**
	 * Returns a selection listener that keeps one indicator ball per item, checked only at the
	 * selected position.
	 */
	public static AdapterView.OnItemSelectedListener getImageSelectListener(final ArrayList<ImageView> chekBallsList) {
			return new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
					// position must be a valid index, so the list needs at least as many balls as
					// the adapter has items.
					ImageView ball = chekBallsList.get(position);
					ball.setImageResource(R.drawable.round_checked);
					// Every other ball is reset to unchecked, so just the selected one stays
					// checked.
					for (int i = 0; i < chekBallsList.size(); i++) {
						if (i == position) {
							continue;
						} else {
							chekBallsList.get(i).setImageResource(R.drawable.round_unchecked);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
	}
}
